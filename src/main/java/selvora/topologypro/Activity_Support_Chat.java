/*
 * Shows and extends the message log of one support issue, identified by an "issueno" string. That
 * string comes from the launching intent or, after recreation, from the saved state. Without an
 * issue number the activity shows a message and finishes before building any views. Otherwise
 * chat_log posts the issue number to the log endpoint and binds the returned JSON array to
 * Chat_Adapter. The send button posts the typed message with the stored email and issue number to
 * the report endpoint; on status "1" it clears the input and calls chat_log again to reload the
 * whole log.
 */
package selvora.topologypro;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import selvora.topologypro.Adapter.Chat_Adapter;
import selvora.topologypro.Service.Serverurl;
import selvora.topologypro.Utility.Chat;
import selvora.topologypro.Utility.Commonhelper;

public class Activity_Support_Chat extends AppCompatActivity {
    private RecyclerView rcyclr_view_chat;
    private Chat_Adapter chat_adapter;
    private Commonhelper commonhelper;
    private JSONArray jsarray;
    /**
     * Issue number used as the toolbar title and as the "issues_no" parameter of both requests. It
     * is non-empty once onCreate gets past its guard.
     */
    private String Issueno;
    private ImageView btn_send;
    private EditText text_send;
    private TextView issue_number;

    private List<Chat> chats;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support_chat);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // A fresh launch reads the intent extras, while a recreated activity reads the value
        // written in onSaveInstanceState, so the issue survives recreation such as rotation.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras == null) {
                Issueno= null;
            } else {
                Issueno= extras.getString("issueno");
            }
        } else {
            // getSerializable can return the value stored by putString because String is
            // Serializable.
            Issueno= (String) savedInstanceState.getSerializable("issueno");
        }
        commonhelper=new Commonhelper(this);
        // TextUtils.isEmpty covers both a missing extra (null) and an empty string. The return is
        // needed because finish() does not stop onCreate, and the toolbar and views below are not
        // set up without an issue.
        if(TextUtils.isEmpty(Issueno)){
            commonhelper.ShowMesseage("Issue Not Found Please try again");
            finish();
            return;
        }
        getSupportActionBar().setTitle(Issueno);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        rcyclr_view_chat=findViewById(R.id.rcyclr_view_chat);
        rcyclr_view_chat.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        // Stacking from the end keeps the last items of the log in view when it loads.
        mLayoutManager.setStackFromEnd(true);
        rcyclr_view_chat.setLayoutManager(mLayoutManager);
        btn_send =findViewById(R.id.btn_send);
        text_send=findViewById(R.id.text_send);
        issue_number=findViewById(R.id.issue_number);
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String message = text_send.getText().toString();
                // An empty field is rejected locally, but whitespace-only text passes isEmpty and
                // is sent.
                if (TextUtils.isEmpty(message)){
                    commonhelper.ShowMesseage("Empty message");
                }else{
                    AsyncHttpClient client = new AsyncHttpClient();
                    client.setTimeout(50000);
                    RequestParams params = new RequestParams();
                    // The sender is identified by the "email" preference, a different key from the
                    // "enc_email" one used by the issue list.
                    params.put("email",commonhelper.getSharedPreferences("email",""));
                    params.put("message",message);
                    params.put("issues_no",Issueno);
                    client.post(Serverurl.issue_report, params, new JsonHttpResponseHandler(){

                        @Override
                        public void onProgress(long bytesWritten, long totalSize) {
                        }
                        @Override
                        public void onSuccess(int getStatusCode, Header[] header, JSONObject response) {
                            try {
                                commonhelper.HideLoader();
                                final String status = response.getString("status");
                                Log.i("MJ",response.toString());
                                // On status "1" the field is cleared and the whole log is fetched
                                // again rather than the message being appended locally, so the
                                // list shows what the server returns.
                                if (status.equals("1")){
                                    text_send.setText("");
                                    commonhelper.ShowMesseage("Sent");
                                    chat_log();
                                }else{
                                    // Any other status shows the raw JSON reply text as the user
                                    // message.
                                    String mesage=response.toString();
                                    commonhelper.ShowMesseage(mesage);

                                }

                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            commonhelper.HideLoader();
                            Log.e("tagg", String.valueOf(errorResponse));
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            commonhelper.HideLoader();
                            Log.e("tagg", throwable.toString());
                        }
                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse)
                        {
                            commonhelper.HideLoader();
                            Log.e("tagg", throwable.toString());
                        }

                        @Override
                        public void onStart() {
                            // called before request is started
                            commonhelper.ShowLoader();
                        }
                    });
                }
            }
        });
        // The initial log load runs once setup is done; it needs only Issueno, which is already
        // set at this point.
        chat_log();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the same key that onCreate reads back after recreation.
        outState.putString("issueno", Issueno);
    }

    /**
     * Each call replaces the adapter with a new Chat_Adapter over the latest array instead of
     * updating the existing one. Its loader calls bracket the request as in the send flow.
     */
    private void chat_log() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(50000);
        RequestParams params = new RequestParams();
        params.put("issues_no",Issueno);
        client.post(Serverurl.issue_log, params, new JsonHttpResponseHandler() {

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                try {
                    commonhelper.HideLoader();
                    jsarray = response;
                    Log.d("MJ",jsarray.toString());
                  // As with the issue list, only element 0 carries the status. An empty array
                  // throws and is caught, leaving the previous adapter in place.
                  String status = jsarray.getJSONObject(0).getString("status");
                    if (status.equals("1")){
                        chat_adapter=new Chat_Adapter(Activity_Support_Chat.this,jsarray);
                        rcyclr_view_chat.setAdapter(chat_adapter);
                        chat_adapter.notifyDataSetChanged();
                    }else{

                        // A status other than "1" shows the whole array as text, so the user sees
                        // the raw JSON.
                        String message=response.toString();
                        commonhelper.ShowMesseage(message);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Failures only hide the loader and log, and the chat keeps whatever it showed before.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                commonhelper.HideLoader();
                Log.e("tagg", String.valueOf(errorResponse));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                commonhelper.HideLoader();
                Log.e("tagg", throwable.toString());
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                commonhelper.HideLoader();
                Log.e("tagg", throwable.toString());
            }
            @Override
            public void onStart() {
                // called before request is started
                commonhelper.ShowLoader();
            }
        });

    }
}
