/*
 * Binds a JSONArray of item objects to cards in a RecyclerView. Each card shows a name, a
 * description, a main image and an icon loaded with Picasso, plus up to two links. "Read more"
 * opens the item's "web_url" and "enter" opens its "click_url". Both links build a
 * Call_URL_Fragment with the URL, title and ads flag in its arguments, then swap it into
 * fragment_container of the hosting activity. The same binding is reused, one level down, by the
 * grid parent adapter for each category's "data" array.
 */
package selvora.topologypro.Adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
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

public class Grid_Item_Adapter extends RecyclerView.Adapter<Grid_Item_Adapter.Holder> {

    private Context context;
    private LayoutInflater layoutInflater;
    private JSONArray jsonArray;
    private Commonhelper commonhelper;


    private setOnAdapterClick adpterlistner;

    public interface setOnAdapterClick {

        public void OnAdapterClick(int pos, String value);

    }

    public void setOnAdapterClickListner(setOnAdapterClick adpterlistner) {
        this.adpterlistner = adpterlistner;
    }

    /**
     * The inflater is created once from the given context and reused for every row. The array is
     * held by reference, not copied.
     */
    public Grid_Item_Adapter(JSONArray jsonArray, Context context){
        this.jsonArray = jsonArray;
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        commonhelper = new Commonhelper(context);
    }
    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(layoutInflater.inflate(R.layout.grid_item_card, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, final int position) {

        try {

            final JSONObject jsobj = jsonArray.getJSONObject(position);

            holder.txt_name.setText(jsobj.getString("name"));
            holder.txt_dec.setText(jsobj.getString("descname"));

            final String web_url = jsobj.getString("web_url");

            // Each image URL is Serverurl.Image_Address joined directly to the item's file name,
            // with no separator added. For example, a "main_image" of "a.png" loads the prefix
            // followed by "a.png".
            String img_url = Serverurl.Image_Address + jsonArray.getJSONObject(position).getString("main_image") ;

            // NO_CACHE makes Picasso skip its memory cache for this request. The launcher icon
            // shows until the download completes.
            Picasso.get()
                    .load(img_url)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .placeholder(R.mipmap.ic_launcher)
                    .into(holder.img_logo);

            img_url = Serverurl.Image_Address + jsonArray.getJSONObject(position).getString("image") ;

            Picasso.get()
                    .load(img_url)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .placeholder(R.mipmap.ic_launcher)
                    .into(holder.img_icon);

            // Only an exactly empty "web_url" hides the read-more link and its divider view1. Any
            // other string, including spaces, shows them.
            if (web_url.equalsIgnoreCase("")){

                holder.txt_read_more.setVisibility(View.GONE);

                holder.view1.setVisibility(View.GONE);
            }
            else {

                // A recycled holder may have been hidden for an item without a web URL
                holder.txt_read_more.setVisibility(View.VISIBLE);
                holder.view1.setVisibility(View.VISIBLE);

                // The handler closes over this binding's jsobj and web_url, so a click opens the
                // page of the item bound when the listener was set.
                holder.txt_read_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {

                            // The view's context must be an AppCompatActivity. If the cast or a
                            // getString call throws, the catch below absorbs it and the click has
                            // no effect.
                            AppCompatActivity activity = (AppCompatActivity) v.getContext();

                            String name = jsobj.getString("name");
                            String ads_flag = jsobj.getString("adsflag");

                            Bundle bundle1 = new Bundle();
                            bundle1.putString("URL", web_url);
                            bundle1.putString("title", name);
                            bundle1.putString("adsflag", ads_flag);

                            Call_URL_Fragment call_url_fragment = new Call_URL_Fragment();
                            call_url_fragment.setArguments(bundle1);

                            // The fragment in fragment_container is replaced outright. No
                            // back-stack entry is added in this transaction.
                            activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, call_url_fragment).commit();

                        }
                        catch (Exception e){


                        }

                    }
                });






            }

            // Unlike read-more, this handler fetches the item again by the bound position when
            // clicked. It also passes "login_url" under the login_URL key. A new listener replaces
            // the old one on every bind.
            holder.txt_enter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        AppCompatActivity activity = (AppCompatActivity) v.getContext();
                        JSONObject jsobj = jsonArray.getJSONObject(position);

                        String click_url = jsobj.getString("click_url");
                        String name = jsobj.getString("name");
                        String ads_flag = jsobj.getString("adsflag");
                        String login_url = jsobj.getString("login_url");

                        Bundle bundle1 = new Bundle();
                        bundle1.putString("URL", click_url);
                        bundle1.putString("title", name);
                        bundle1.putString("adsflag", ads_flag);
                        bundle1.putString("login_URL", login_url);

                        Call_URL_Fragment call_url_fragment = new Call_URL_Fragment();
                        call_url_fragment.setArguments(bundle1);
                        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, call_url_fragment).commit();

                    }
                    catch (Exception e){


                    }

                }
            });


        }catch (JSONException e){
            // A missing key stops binding at that point. Images and listeners set before the
            // failure stay, and a recycled holder may keep an older listener.
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return jsonArray.length();
    }

    class Holder extends RecyclerView.ViewHolder {

        private TextView txt_name,txt_dec,txt_read_more,txt_enter;
        private ImageView img_logo,img_icon;
        private CardView card_view;
        private View view1;


        /**
         * All views are looked up once, when the row is inflated, so binding only sets their
         * content.
         */
        Holder(View itemView) {
            super(itemView);

            txt_name = itemView.findViewById(R.id.txt_name);
            txt_dec = itemView.findViewById(R.id.txt_decr);
            txt_read_more = itemView.findViewById(R.id.txt_read_more);
            txt_enter = itemView.findViewById(R.id.txt_enter);
            img_logo = itemView.findViewById(R.id.img_logo);
            img_icon = itemView.findViewById(R.id.img_icon);
            card_view = itemView.findViewById(R.id.card_view);
            view1 = itemView.findViewById(R.id.view1);
        }
    }
}
