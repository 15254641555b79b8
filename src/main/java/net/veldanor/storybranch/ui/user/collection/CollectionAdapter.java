/*
 * Shows collected stories in SubjectAdapter's rows, passing only the context and list up.
 */
package net.veldanor.storybranch.ui.user.collection;

import android.content.Context;

import java.util.List;

import net.veldanor.storybranch.bean.SubjectBean;
import net.veldanor.storybranch.ui.main.SubjectAdapter;

/**
 * The collected stories, in the home list's rows.
 */
public class CollectionAdapter extends SubjectAdapter {

    public CollectionAdapter(Context context, List<SubjectBean.DataEntity> list) {
        super(context, list);
    }
}
