package selvora.topologypro.Utility;

/**
 * One support-chat message. The screens keep the thread as the server's JSON array, so this type
 * only names the element of their List&lt;Chat&gt; fields.
 */
public class Chat {
}
