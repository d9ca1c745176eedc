/*
 * Shows a static no-data screen whose only behaviour is on back: it finishes the activity and
 * passes MainActivity.class to the helper's callintent.
 */
package selvora.topologypro;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import selvora.topologypro.Utility.Commonhelper;

public class Activity_No_Data extends AppCompatActivity{

    private Commonhelper commonhelper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_data);
        commonhelper=new Commonhelper(this);
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, so callintent and finish() act on an activity
        // already finishing.
        super.onBackPressed();
        commonhelper.callintent(this,MainActivity.class);
        finish();
    }

}
