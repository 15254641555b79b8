package net.veldanor.storybranch.ui.user.mystory;

import android.content.Context;

import java.util.List;

import net.veldanor.storybranch.bean.SubjectBean;
import net.veldanor.storybranch.ui.main.SubjectAdapter;

/**
 * The stories the user launched, in the home list's rows.
 */
public class MyLaunchAdapter extends SubjectAdapter {

    public MyLaunchAdapter(Context context, List<SubjectBean.DataEntity> list) {
        super(context, list);
    }
}
