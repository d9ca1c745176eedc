/*
 * Shows categories from a JSONArray, each as a titled card containing a nested vertical list.
 * Every category object supplies a "Name" for the title and a "data" array. On each bind, that
 * array is rendered by a fresh Item_List_Adapter, which handles the item taps that open pages.
 * This mirrors the grid parent adapter but uses a linear layout.
 */
package selvora.topologypro.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONException;

import selvora.topologypro.R;
import selvora.topologypro.Utility.Commonhelper;

public class Parent_Item_List_Adapter extends RecyclerView.Adapter<Parent_Item_List_Adapter.Holder> {

    private Context context;
    private LayoutInflater layoutInflater;
    private JSONArray jsonArray;
    private Commonhelper commonhelper;
    /**
     * This field is overwritten on every bind, so it refers only to the child adapter of the row
     * bound most recently.
     */
    private Item_List_Adapter adapter_child;


    private setOnAdapterClick adpterlistner;

    public interface setOnAdapterClick {

        void OnAdapterClick(int pos, String value);

    }

    public void setOnAdapterClickListner(setOnAdapterClick adpterlistner) {
        this.adpterlistner = adpterlistner;
    }

    public Parent_Item_List_Adapter(JSONArray jsonArray, Context context){
        this.jsonArray = jsonArray;
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        commonhelper = new Commonhelper(context);

    }
    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(layoutInflater.inflate(R.layout.item_card, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, final int position) {
        try {



            // The title key is "Name" with a capital N, while child items use "name". JSON keys
            // are case-sensitive.
            holder.txt_name.setText(this.jsonArray.getJSONObject(position).getString("Name"));

            // A new vertical LinearLayoutManager is set on each bind, so one child row is shown
            // per entry in "data". For example, 4 entries give 4 stacked cards.
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
            mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            holder.rv_child.setLayoutManager(mLayoutManager);
            holder.rv_child.setItemAnimator(new DefaultItemAnimator());
            // A new child adapter is built over this row's array on each bind, replacing whatever
            // the recycled holder showed before.
            JSONArray data = this.jsonArray.getJSONObject(position).getJSONArray("data");
            adapter_child = new Item_List_Adapter(data,context);
            holder.rv_child.setAdapter(adapter_child);




        }catch (JSONException e){
            // If "Name" or "data" is missing, binding stops. A recycled holder then keeps its
            // previous title or child list.
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return jsonArray.length();
    }

    class Holder extends RecyclerView.ViewHolder {

        private TextView txt_name;
        private RecyclerView rv_child;
        private CardView card_view;



        Holder(View itemView) {
            super(itemView);

            txt_name = itemView.findViewById(R.id.txt_name);
            rv_child = itemView.findViewById(R.id.rv_child);

            card_view = itemView.findViewById(R.id.card_view);


        }
    }
}
