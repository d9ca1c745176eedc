/*
 * Builds two vertical RecyclerViews and fills both from one GET of the home endpoint. A status of
 * "1" hands the response's "grid" array to Parent_Grid_Item_Adapter and its "list" array to
 * Parent_Item_List_Adapter. Any other status, and every HTTP failure, goes to no_data, which
 * replaces the whole activity with the empty-state screen. The loader is shown for the request and
 * hidden first in every callback. When offline, only a dialog is shown and both lists stay empty.
 */
package selvora.topologypro.Fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

import selvora.topologypro.Activity_No_Data;
import selvora.topologypro.Adapter.Parent_Grid_Item_Adapter;
import selvora.topologypro.Adapter.Parent_Item_List_Adapter;
import selvora.topologypro.R;
import selvora.topologypro.Service.Serverurl;
import selvora.topologypro.Utility.Commonhelper;

/**
 * The home page: the server's grid sections above its list sections. An answer without data, or
 * a failed request, replaces the main screen with Activity_No_Data.
 */
public class HomeFragment extends Fragment {

    private Commonhelper commonhelper;
    private RecyclerView rv_grid;
    private RecyclerView rv_list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Resets the activity title, which another fragment may have changed, each time this view
        // is created.
        getActivity().setTitle(R.string.app_name);
        // Built on the activity rather than the application, so the loader dialog has a window to
        // attach to.
        commonhelper = new Commonhelper(getActivity());
        rv_grid = view.findViewById(R.id.rv_grid);
        // A RecyclerView shows nothing until it has a layout manager, so each list gets one before
        // its adapter arrives.
        rv_grid.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_list = view.findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Runs on each view creation, so coming back to this fragment fetches the home data again.
        load_home();
        return view;
    }

    private void load_home() {
        if (commonhelper.isNetworkConnected()) {
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(50000);
            client.get(Serverurl.home, null, new JsonHttpResponseHandler() {

                @Override
                public void onStart() {
                    commonhelper.ShowLoader();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        commonhelper.HideLoader();
                        Log.d("MJ", response.toString());
                        if (response.getString("status").equals("1")) {
                            // The adapters take the JSON arrays as they are. A missing "grid" key
                            // throws before either list is set. A missing "list" key leaves only
                            // the grid filled. Either way the catch below swallows the error
                            // without calling no_data.
                            rv_grid.setAdapter(new Parent_Grid_Item_Adapter(response.getJSONArray("grid"), getActivity()));
                            rv_list.setAdapter(new Parent_Item_List_Adapter(response.getJSONArray("list"), getActivity()));
                        } else {
                            no_data();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    commonhelper.HideLoader();
                    Log.e("tag", String.valueOf(errorResponse));
                    // Unlike the app's other screens, a failed request here does not stay on
                    // screen. The user is moved to the empty-state screen.
                    no_data();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    commonhelper.HideLoader();
                    Log.e("tag", throwable.toString());
                    no_data();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    commonhelper.HideLoader();
                    Log.e("tag", throwable.toString());
                    no_data();
                }
            });
        } else {
            new AlertDialog.Builder(getActivity()).setMessage("Please Check Your Internet Connection and Try Again").setTitle("Network Error")
                    .setCancelable(true).setNeutralButton(android.R.string.ok, null).show();
        }
    }

    /** Activity_No_Data's Back opens a new MainActivity, so this one is finished. */
    private void no_data() {
        // The response can arrive after the fragment has left its activity. getActivity then
        // returns null, and nothing happens.
        if (getActivity() != null) {
            commonhelper.callintent(getActivity(), Activity_No_Data.class);
            getActivity().finish();
        }
    }
}
