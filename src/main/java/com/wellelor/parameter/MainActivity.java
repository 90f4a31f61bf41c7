/*
 * An activity that implements its own click-listener interface; it sets no layout, and onClick
 * only reads the clicked view's id.
 */
package com.wellelor.parameter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class MainActivity extends Activity implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        int id = v.getId();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
