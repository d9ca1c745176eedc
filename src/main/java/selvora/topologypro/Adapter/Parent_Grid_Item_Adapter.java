/*
 * Shows categories from a JSONArray, each as a titled card containing its own nested RecyclerView.
 * Every category object supplies a "Name" for the title and a "data" array. On each bind, that
 * array is rendered by a fresh Grid_Item_Adapter in a two-column grid. Opening a page is therefore
 * handled by the child adapter, not by this one.
 */
package selvora.topologypro.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONException;

import selvora.topologypro.R;
import selvora.topologypro.Utility.Commonhelper;

public class Parent_Grid_Item_Adapter extends RecyclerView.Adapter<Parent_Grid_Item_Adapter.Holder> {

    private Context context;
    private LayoutInflater layoutInflater;
    private JSONArray jsonArray;
    private Commonhelper commonhelper;
    /**
     * This field is overwritten on every bind, so it refers only to the child adapter of the row
     * bound most recently.
     */
    private Grid_Item_Adapter adapter_child;


    private setOnAdapterClick adpterlistner;

    public interface setOnAdapterClick {

        void OnAdapterClick(int pos, String value);

    }

    public void setOnAdapterClickListner(setOnAdapterClick adpterlistner) {
        this.adpterlistner = adpterlistner;
    }

    public Parent_Grid_Item_Adapter(JSONArray jsonArray, Context context){
        this.jsonArray = jsonArray;
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        commonhelper = new Commonhelper(context);

    }
    @NonNull
    @Override
    public Parent_Grid_Item_Adapter.Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Parent_Grid_Item_Adapter.Holder(layoutInflater.inflate(R.layout.item_card, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final Parent_Grid_Item_Adapter.Holder holder, final int position) {
        try {



            // The title key is "Name" with a capital N, while child items use "name". JSON keys
            // are case-sensitive.
            holder.txt_name.setText(this.jsonArray.getJSONObject(position).getString("Name"));

            // Span count 2, vertical, no reverse layout.
            GridLayoutManager mLayoutManager = new GridLayoutManager(context,2,GridLayoutManager.VERTICAL,false);
            holder.rv_child.setLayoutManager(mLayoutManager);
            holder.rv_child.setItemAnimator(new DefaultItemAnimator());
            // A new layout manager and child adapter are built on each bind. For example, 5
            // entries in "data" with a span of 2 give 3 grid rows, with one card in the last row.
            JSONArray data = this.jsonArray.getJSONObject(position).getJSONArray("data");
            adapter_child = new Grid_Item_Adapter(data,context);
            holder.rv_child.setAdapter(adapter_child);

        }catch (JSONException e){
            // If "Name" or "data" is missing, binding stops. A recycled holder then keeps its
            // previous child list.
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


        Holder(View itemView) {
            super(itemView);

            txt_name = itemView.findViewById(R.id.txt_name);
            rv_child = itemView.findViewById(R.id.rv_child);

        }
    }
}
