/*
 * Helpers that forward action-bar, title, progress-dialog, back, finish and fragment-manager calls
 * to the hosting activity. Each one calls getActivity(), so the fragment must be attached, and the
 * methods that cast the host need it to be a BaseActivity.
 */
package net.veldanor.storybranch.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;

/**
 * 所有Fragment的基类
 */
public class BaseFragment extends Fragment {

    /**
     * 获取ActionBar
     */
    public ActionBar getActionBar() {
        return ((BaseActivity) getActivity()).getSupportActionBar();
    }

    /**
     * 设置ActionBar的文字
     */
    public void setActionBarText(String text) {
        getActivity().setTitle(text);
    }

    /**
     * 设置显示左上角向左箭头
     */
    public void setDisplayHomeHomeAsUpEnabled(boolean isEnabled) {
        // getSupportActionBar returns null when the activity has no action bar, and this call then
        // throws NullPointerException.
        getActionBar().setDisplayHomeAsUpEnabled(isEnabled);
    }

    /**
     * 显示进度对话框
     */
    public void showProgressDialog(String message) {
        ((BaseActivity) getActivity()).showProgressDialog(message);
    }

    /**
     * 关闭进度对话框
     */
    public void closeProgressDialog() {
        ((BaseActivity) getActivity()).closeProgressDialog();
    }

    public void onBackPressed() {
        getActivity().onBackPressed();
    }

    public void finish() {
        getActivity().finish();
    }

    public FragmentManager getSupportFragmentManager() {
        return ((BaseActivity) getActivity()).getSupportFragmentManager();
    }

}
