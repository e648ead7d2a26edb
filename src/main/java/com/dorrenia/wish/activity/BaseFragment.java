package com.dorrenia.wish.activity;

import android.support.v4.app.Fragment;

/**
 * Base of every fragment, typed by the screen that holds it.
 */
public class BaseFragment<A extends BaseActivity> extends Fragment {

    public interface ActivityTask<A extends BaseActivity> {
        void performTask(A baseActivity);
    }

    @SuppressWarnings("unchecked")
    public A getBaseActivity() {
        return (A) getActivity();
    }

    /**
     * Runs the task only while the fragment has an activity that is not finishing.
     */
    public void withActivity(ActivityTask<A> task) {
        A baseActivity = getBaseActivity();
        if (baseActivity != null && !baseActivity.isFinishing()) {
            task.performTask(baseActivity);
        }
    }
}
