package cn.evralin.wugb.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import cn.evralin.wugb.R;

/**
 * Base of the app's screens: the action bar is hidden until a screen asks for it through
 * getBaseActivityHelper().init(...), and a progress dialog can be shown from any thread.
 */
public class BaseActivity extends AppCompatActivity {
    private ProgressDialog mProgressDialog;
    private BaseActivityHelper mHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

    public BaseActivityHelper getBaseActivityHelper() {
        if (mHelper == null) {
            mHelper = new BaseActivityHelper();
        }
        return mHelper;
    }

    public class BaseActivityHelper {
        /**
         * Shows the action bar with the title, and the up arrow when showBack. The third and
         * fourth arguments (always null and -1 at the callers) are not used.
         */
        public void init(boolean showBack, int titleRes, Object unused, int rightRes) {
            init(showBack, getText(titleRes));
        }

        public void init(boolean showBack, CharSequence title) {
            ActionBar bar = getSupportActionBar();
            if (bar != null) {
                bar.setTitle(title);
                bar.setDisplayHomeAsUpEnabled(showBack);
                bar.show();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showBaseProgressBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog == null) {
                    mProgressDialog = new ProgressDialog(BaseActivity.this);
                    mProgressDialog.setMessage(getText(R.string.core_loading));
                }
                mProgressDialog.show();
            }
        });
    }

    public void hideBaseProgressBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing would leak its window when the activity goes away.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }
}
