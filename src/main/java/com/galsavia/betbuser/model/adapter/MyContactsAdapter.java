/*
 * Backs the friend list and the alphabet bar. getView binds the nickname and head picture and
 * decides whether a row opens a letter group. The SectionIndexer methods map rows to char-code
 * sections and back by scanning the list, so both headers and bar jumps assume that rows of one
 * letter sit together, as a sorted list gives.
 */
package com.galsavia.betbuser.model.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.galsavia.betbuser.R;
import com.galsavia.betbuser.model.data.ContactsModel;
import com.galsavia.betbuser.util.HttpUtil;

import java.util.List;

/**
 * Friend list sorted by sort letter ("A"-"Z", "#"). The letter header is shown on the first row
 * of each letter; the section of a row is the char code of its sort letter.
 */
public class MyContactsAdapter extends BaseAdapter implements SectionIndexer {
    /**
     * Replaced as a whole by updateListView; every method reads it at call time.
     */
    private List<ContactsModel> list;
    private Context mContext;

    public MyContactsAdapter(Context mContext, List<ContactsModel> list) {
        this.mContext = mContext;
        this.list = list;
    }

    /**
     * Shows list from now on (the list itself is kept, not copied) and redraws.
     */
    public void updateListView(List<ContactsModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        final ContactsModel mContent = list.get(position);
        if (view == null) {
            viewHolder = new ViewHolder();
            // Inflated only when no recycled row is passed in; the holder caches the three views
            // so later binds avoid findViewById.
            view = LayoutInflater.from(mContext).inflate(R.layout.adapter_mycontacts_item, parent, false);
            viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalogTv);
            viewHolder.tvTitle = (TextView) view.findViewById(R.id.nickNameTv);
            viewHolder.ivHead = (ImageView) view.findViewById(R.id.headIv);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // The header shows only on the first row of its letter.
        int section = getSectionForPosition(position);
        // Example: sort letters A, A, B. Row 2 has section 66 and the first row with 66 is 2, so
        // its header shows. Row 1 has section 65, whose first row is 0, so its header is hidden.
        // The else branch matters because a recycled view may still show a header.
        if (position == getPositionForSection(section)) {
            viewHolder.tvLetter.setVisibility(View.VISIBLE);
            viewHolder.tvLetter.setText(mContent.getSortLetters());
        } else {
            viewHolder.tvLetter.setVisibility(View.GONE);
        }

        viewHolder.tvTitle.setText(mContent.getNickName());
        // An empty or failing URL shows the default head, like the other adapters.
        HttpUtil.kjb.displayWithErrorBitmap(viewHolder.ivHead, mContent.getHeadPic(), R.mipmap.ic_head);
        return view;
    }

    final static class ViewHolder {
        TextView tvLetter;
        TextView tvTitle;
        ImageView ivHead;
    }

    /**
     * Char code of the row's sort letter.
     */
    public int getSectionForPosition(int position) {
        // Only the first char of getSortLetters counts, e.g. "B" gives 66.
        return list.get(position).getSortLetters().charAt(0);
    }

    /**
     * First row whose sort letter starts with the char code section, or -1 if none does.
     */
    public int getPositionForSection(int section) {
        // getView calls this for every row it binds, and each call scans from the top, so each
        // bind costs up to one pass over the list.
        for (int i = 0; i < getCount(); i++) {
            if (getSectionForPosition(i) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Object[] getSections() {
        return null;
    }
}
