/*
 * Shows a support conversation held in a JSONArray of message objects in a RecyclerView. Every row
 * is inflated from one layout, and the holder looks up views for both a left block and a right
 * block. onBindViewHolder reads each message's "type" and fills one block while hiding the other.
 * getItemCount follows the array's length, so the array passed to the constructor is the only data
 * source.
 */
package selvora.topologypro.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import selvora.topologypro.R;
import selvora.topologypro.Utility.Chat;
import selvora.topologypro.Utility.Commonhelper;

public class Chat_Adapter extends RecyclerView.Adapter<Chat_Adapter.ViewHolder> {
    public static final int MSG_TYPE_LEFT = 0;
    public static final int MSG_TYPE_RIGHT = 1;
    private Context context;

    private Commonhelper commonhelper;
    private List<Chat> chat;
    private JSONArray array;

    /**
     * The array is kept by reference, with no copy made here. Each entry is expected to carry
     * "type", "message" and "date" keys.
     */
    public Chat_Adapter(Context context, JSONArray array) {

        this.context = context;
        this.array = array;
        commonhelper =  new Commonhelper(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // The same layout is inflated whatever viewType is, so a single holder class serves
            // both sides and the side is chosen later, at bind time.
            View view = LayoutInflater.from(context).inflate(R.layout.chat_right, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(Chat_Adapter.ViewHolder holder, int position) {

        try {
            JSONObject chat = array.getJSONObject(position);

            String type = chat.getString("type");

            // A type of "C" (any case) goes to the right block, labelled with what the helper's
            // getSharedPreferences returns for "name" with "" as the fallback. A type of "A" goes
            // to the left block, labelled "Support". Any other type matches neither branch, so a
            // recycled holder keeps whatever it showed before.
            if (type.equalsIgnoreCase("C")){

                holder.show_message_by_right.setText(commonhelper.getSharedPreferences("name", ""));
                holder.show_message_right.setText(chat.getString("message"));
                holder.show_message_date_right.setText(chat.getString("date"));
                // INVISIBLE rather than GONE keeps the hidden block's space in the row's layout.
                holder.rlyr_left.setVisibility(View.INVISIBLE);
                holder.rlyr_right.setVisibility(View.VISIBLE);
            }
            else if (type.equalsIgnoreCase("A")){
                holder.show_message_by.setText("Support");
                holder.show_message.setText(chat.getString("message"));
                holder.show_message_date.setText(chat.getString("date"));
                holder.rlyr_left.setVisibility(View.VISIBLE);
                holder.rlyr_right.setVisibility(View.INVISIBLE);
            }
        } catch (JSONException e) {
            // A missing key makes getString throw and stops binding at that point. Any setText
            // calls already made stay applied.
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return array.length();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView show_message_by,show_message,show_message_date,show_message_by_right,show_message_right,show_message_date_right;
        public RelativeLayout rlyr_left,rlyr_right;

        public ViewHolder(View itemView) {
            super(itemView);
            show_message_by = itemView.findViewById(R.id.show_message_by);
            show_message = itemView.findViewById(R.id.show_message);
            show_message_date = itemView.findViewById(R.id.show_message_date);

            show_message_by_right = itemView.findViewById(R.id.show_message_by_right);
            show_message_right = itemView.findViewById(R.id.show_message_right);
            show_message_date_right = itemView.findViewById(R.id.show_message_date_right);

            rlyr_left = itemView.findViewById(R.id.rlyr_left);
            rlyr_right = itemView.findViewById(R.id.rlyr_right);

        }
    }

}
