/*
 * Lists the user's support issues. On creation and on every swipe-to-refresh it posts the stored
 * "enc_email" preference to the issue-list endpoint. When the first object of the returned JSON
 * array has status "1", it binds the whole array to the RecyclerView through Issue_item_Adapter;
 * otherwise it swaps the data layout for the no-data layout. A loader is shown when each request
 * starts and hidden on success or in any of the three failure callbacks.
 */
package selvora.topologypro;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

import selvora.topologypro.Adapter.Issue_item_Adapter;
import selvora.topologypro.Service.Serverurl;
import selvora.topologypro.Utility.Commonhelper;

public class Activity_Support extends AppCompatActivity {

    private RecyclerView recyclerView_support;
    private Issue_item_Adapter issue_item_adapter;
    private SwipeRefreshLayout swipeToRefresh;
    private Commonhelper commonhelper;
    private LinearLayout lyr_data;
    private LinearLayout lyr_nodata;
    /**
     * Holds the last issue-list response. It is replaced on every successful fetch and handed
     * whole to the adapter, including the first object that carries the status.
     */
    private JSONArray jsarray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        commonhelper=new Commonhelper(this);
        lyr_data=findViewById(R.id.lyr_data);
        lyr_nodata=findViewById(R.id.lyr_nodata);
        recyclerView_support = findViewById(R.id.recycler_support);
        recyclerView_support.setHasFixedSize(false);
        recyclerView_support.setLayoutManager(new LinearLayoutManager(this));
        swipeToRefresh = findViewById(R.id.swipeToRefresh);
        swipeToRefresh.setColorSchemeResources(R.color.colorPrimaryDark);
        swipeToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fill_issue_list();
                // post returns before the response arrives, so the swipe spinner stops at once
                // while ShowLoader and HideLoader mark the request itself.
                swipeToRefresh.setRefreshing(false);
            }
        });
        fill_issue_list();
    }

    /**
     * Each call builds a fresh client and request, so overlapping refreshes can both run, and
     * whichever response lands last decides which layout is visible.
     */
    private void fill_issue_list() {
        AsyncHttpClient client = new AsyncHttpClient();
        // 50000 ms, that is 50 seconds, for the client's connection and response timeouts.
        client.setTimeout(50000);
        RequestParams params = new RequestParams();
        params.put("email", commonhelper.getSharedPreferences("enc_email",""));
        client.post(Serverurl.issue_list, params, new JsonHttpResponseHandler() {
            @Override
            public void onProgress(long bytesWritten, long totalSize) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                try {
                    // The loader is hidden before parsing, so a malformed reply caught below still
                    // leaves the screen usable.
                    commonhelper.HideLoader();
                    jsarray = response;
                    Log.d("MJ", jsarray.toString());
                    // Only the first element's "status" is checked. A reply whose first object has
                    // status "0" shows the no-data layout, and an empty array throws here and is
                    // caught, leaving both layouts as they were.
                    String status = jsarray.getJSONObject(0).getString("status");
                    if (status.equals("1")) {
                        lyr_data.setVisibility(View.VISIBLE);
                        lyr_nodata.setVisibility(View.GONE);
                        issue_item_adapter = new Issue_item_Adapter(Activity_Support.this, jsarray);
                        recyclerView_support.setAdapter(issue_item_adapter);
                    }else{
                        lyr_data.setVisibility(View.GONE);
                        lyr_nodata.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Each of the three failure overloads covers a different error body: JSON object, raw
            // string or JSON array. All of them only hide the loader and log, so the visible
            // layout stays unchanged after a failed request.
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
            // onStart runs before the request is sent, pairing ShowLoader with the HideLoader in
            // every completion path above.
            @Override
            public void onStart() {
                // called before request is started
                commonhelper.ShowLoader();
            }
        });
    }


}
