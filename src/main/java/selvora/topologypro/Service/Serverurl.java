package selvora.topologypro.Service;

/**
 * Addresses of the TopologyPro server. The base comes from the system property
 * topologypro.server, so a run can point the app at its own server. Forget ends in '?' because
 * its caller appends the query string.
 */
public class Serverurl {

    public static final String BASE = System.getProperty("topologypro.server", "http://127.0.0.1:8080/");

    public static final String login = BASE + "login";
    public static final String Forget = BASE + "Forget?";
    public static final String changePassword = BASE + "changePassword";
    public static final String home = BASE + "home";
    public static final String edit_profile = BASE + "edit_profile";
    public static final String check_version = BASE + "check_version";
    public static final String issue_report = BASE + "issue_report";
    public static final String issue_list = BASE + "issue_list";
    public static final String issue_log = BASE + "issue_log";
    public static final String Image_Address = BASE + "images/";
    public static final String Image_Support = BASE + "support/";
}
