/*
 * Lists a user's support issues from a JSONArray in a RecyclerView. Each row shows the issue
 * number, status, date and a screenshot fetched with Picasso. Tapping a row starts
 * Activity_Support_Chat for that issue. getItemCount follows the array's length.
 */
package selvora.topologypro.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import selvora.topologypro.Activity_Support_Chat;
import selvora.topologypro.R;
import selvora.topologypro.Service.Serverurl;
import selvora.topologypro.Utility.Commonhelper;

public class Issue_item_Adapter extends RecyclerView.Adapter<Issue_item_Adapter.ViewHolder> {

    private Context context;

    private Commonhelper commonhelper;

    private JSONArray array;

    /**
     * The context is used to inflate rows and, when a row is tapped, to start the chat activity.
     */
    public Issue_item_Adapter(Context context, JSONArray array) {

        this.context = context;
        this.array = array;

        commonhelper = new Commonhelper(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.support_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(Issue_item_Adapter.ViewHolder holder, int position) {

        try {

            JSONObject jobj = array.getJSONObject(position);

            // The text fields come straight from the "issues_no", "issue_status" and "date" keys.
            // Any missing key throws and ends binding at that point.
            holder.txt_issue_no.setText(jobj.getString("issues_no"));

            holder.issue_status.setText(jobj.getString("issue_status"));

            holder.issue_date.setText(jobj.getString("date"));

            // The screenshot URL is Serverurl.Image_Support followed directly by the item's
            // "image" file name. fit and centerCrop scale the image to fill the ImageView bounds.
            // The launcher icon stands in both while loading and when loading fails.
            String img_url = Serverurl.Image_Support + jobj.getString("image");

            Picasso.get()
                    .load(img_url)
                    .fit()
                    .centerCrop()
                    .placeholder(R.mipmap.ic_launcher)
                    .error(R.mipmap.ic_launcher)
                    .into(holder.img_scrn_shot);

            // The issue number is read at bind time, so the listener opens the chat for the issue
            // this row showed when it was bound.
            final String issueno = jobj.getString("issues_no");

            holder.issue_item_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The chat screen receives the number through the "issueno" extra.
                    Intent intent = new Intent(context, Activity_Support_Chat.class);
                    intent.putExtra("issueno", issueno);
                    context.startActivity(intent);

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return array.length();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView txt_issue_no, issue_status, issue_date;

        private ImageView img_scrn_shot;
        private LinearLayout issue_item_layout;

        public ViewHolder(View itemView) {
            super(itemView);
            txt_issue_no = itemView.findViewById(R.id.issue_number);
            issue_status = itemView.findViewById(R.id.issue_status);
            issue_date = itemView.findViewById(R.id.issue_date);
            img_scrn_shot = itemView.findViewById(R.id.img_scrn_shot);
            issue_item_layout = itemView.findViewById(R.id.issue_item);
        }
    }
}
