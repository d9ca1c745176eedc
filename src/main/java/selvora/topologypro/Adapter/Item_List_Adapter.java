/*
 * Shows a JSONArray of items as a vertical list of icon cards in a RecyclerView. Each row has a
 * name, a description and one Picasso-loaded icon. Tapping the row's LinearLayout builds a
 * Call_URL_Fragment from the item's "click_url", "login_url", "name" and "adsflag", then swaps it
 * into fragment_container of the hosting activity. The list parent adapter creates one of these
 * for each category's "data" array.
 */
package selvora.topologypro.Adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import selvora.topologypro.Fragments.Call_URL_Fragment;
import selvora.topologypro.R;
import selvora.topologypro.Service.Serverurl;
import selvora.topologypro.Utility.Commonhelper;

public class Item_List_Adapter extends RecyclerView.Adapter<Item_List_Adapter.Holder> {

    private Context context;
    private LayoutInflater layoutInflater;
    private JSONArray jsonArray;
    private Commonhelper commonhelper;


    private Item_List_Adapter.setOnAdapterClick adpterlistner;

    public interface setOnAdapterClick {

        public void OnAdapterClick(int pos, String value);

    }

    public void setOnAdapterClickListner(Item_List_Adapter.setOnAdapterClick adpterlistner) {
        this.adpterlistner = adpterlistner;
    }

    /**
     * The inflater is created once and reused for every row. The array is held by reference, not
     * copied.
     */
    public Item_List_Adapter(JSONArray jsonArray, Context context){
        this.jsonArray = jsonArray;
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        commonhelper = new Commonhelper(context);

    }
    @NonNull
    @Override
    public Item_List_Adapter.Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(layoutInflater.inflate(R.layout.item_icon_card, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, final int position) {
        try {

            final JSONObject jsobj = jsonArray.getJSONObject(position);

            holder.txt_name.setText(jsobj.getString("name"));
            holder.txt_dec.setText(jsobj.getString("descname"));

            // The icon URL is Serverurl.Image_Address joined directly to the item's "image" file
            // name. NO_CACHE skips Picasso's memory cache, and the launcher icon shows until the
            // load completes.
            String img_url = Serverurl.Image_Address + jsonArray.getJSONObject(position).getString("image") ;


            Picasso.get()
                    .load(img_url)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .placeholder(R.mipmap.ic_launcher)
                    .into(holder.img_icon);


            // The handler fetches the item again by the bound position when clicked, so it reads
            // whatever jsonArray holds at that index at click time.
            holder.card_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   try {
                    // The view's context must be an AppCompatActivity. A failed cast or a missing
                    // key is caught below, and the tap then does nothing.
                    AppCompatActivity activity = (AppCompatActivity) v.getContext();
                    JSONObject jsobj = jsonArray.getJSONObject(position);

                    String click_url = jsobj.getString("click_url");
                    String login_url = jsobj.getString("login_url");
                    String name = jsobj.getString("name");
                    String ads_flag = jsobj.getString("adsflag");

                       Bundle bundle1 = new Bundle();
                       // These four keys are the arguments the web-page fragment receives.
                       // "login_URL" is passed alongside "URL".
                       bundle1.putString("URL", click_url);
                       bundle1.putString("title", name);
                       bundle1.putString("adsflag", ads_flag);
                       bundle1.putString("login_URL", login_url);

                       Call_URL_Fragment call_url_fragment = new Call_URL_Fragment();
                       call_url_fragment.setArguments(bundle1);
                       // The current fragment in fragment_container is replaced. No back-stack
                       // entry is added in this transaction.
                       activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, call_url_fragment).commit();
                   }
                   catch (Exception e){

                   }
                }
            });


        }catch (JSONException e){
            // A missing "name", "descname" or "image" key stops binding partway. In that case the
            // click listener is not set for this bind.
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return jsonArray.length();
    }

    class Holder extends RecyclerView.ViewHolder {

        private TextView txt_name,txt_dec;
        private ImageView img_icon;
        private LinearLayout card_view;

        /**
         * The row's click target is the LinearLayout found under the card_view id.
         */
        Holder(View itemView) {
            super(itemView);

            txt_name = itemView.findViewById(R.id.txt_name);
            txt_dec = itemView.findViewById(R.id.txt_decr);

            img_icon = itemView.findViewById(R.id.img_icon);
            card_view = itemView.findViewById(R.id.card_view);

        }
    }


}
