/*
 * Binds a list of Contacts to list rows: a letter group header, the name, an optional detail line
 * with the phone number, search-match highlighting, and either the contact's photo or a shared
 * default icon. getView reuses rows through a ViewHolder kept in each view's tag. For each row,
 * showAlphabetIndex compares the item's group letter with the previous item's, so a header shows
 * only on the first row of each letter and only when no search is active. getPositionForSection
 * lets an index jump to the first contact whose sort key starts with a given character.
 * clearSelectedContacts unselects every contact, including each contact's chain of next contacts,
 * and then refreshes the list.
 */
package com.galsavia.betbuser.contact.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.galsavia.betbuser.R;
import com.galsavia.betbuser.contact.model.Contacts;
import com.galsavia.betbuser.util.ViewUtil;

import java.util.List;

public class ContactsAdapter extends ArrayAdapter<Contacts> implements SectionIndexer {
	private int mTextViewResourceId;
    private Context mContext;
    private List<Contacts> mContacts;
    /**
     * Default avatar, decoded once in the constructor and shared by every row whose contact has no
     * photo.
     */
    private Bitmap bitmap;
	
	public ContactsAdapter(Context context,  int textViewResourceId,  List<Contacts> contacts) {
		super(context, textViewResourceId, contacts);
        mContext = context;
        mTextViewResourceId = textViewResourceId;
        // The same list reference handed to super, so clearSelectedContacts changes the items the
        // adapter displays.
        this.mContacts = contacts;
        bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.contact_head);
	}
	

	@Override
	public View getView(int i, View convertview, ViewGroup viewgroup) {
		
		final Contacts c = getItem(i);
		ViewHolder vh;
		LayoutInflater mInflater = LayoutInflater.from(mContext);
		// Views are looked up only when a row is first inflated; recycled rows get their holder
		// back from the tag set here.
		if (convertview == null) {
			convertview = mInflater.inflate(mTextViewResourceId, null);
			vh = new ViewHolder();
			vh.mNameTv = (TextView)convertview.findViewById(R.id.mNameTv);
			vh.mIconIv = (ImageView)convertview.findViewById(R.id.mIconIv);
			vh.mAlphabetTv = (TextView)convertview.findViewById(R.id.mAlphabetTv);
			vh.layout = (LinearLayout)convertview.findViewById(R.id.layout);
			vh.detailLayout = (LinearLayout)convertview.findViewById(R.id.detailLayout);
			vh.phoneNumber = (TextView)convertview.findViewById(R.id.phoneNumber);
			convertview.setTag(vh);
		} else {
			vh = (ViewHolder) convertview.getTag();
		}

        vh.layout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){

            }
        });
        showAlphabetIndex(vh.mAlphabetTv,i, c);

        // Every case sets both visibility and text, because a recycled row would otherwise keep
        // the previous contact's detail line or highlight.
        switch (c.getSearchByType()) {
            case SearchByNull:
                ViewUtil.hideView(vh.detailLayout);
                ViewUtil.showTextNormal(vh.mNameTv, c.getName());
                break;

            case SearchByPhoneNumber:
                ViewUtil.showView(vh.detailLayout);
                ViewUtil.showTextNormal(vh.mNameTv, c.getName());
                ViewUtil.showTextHighlight(vh.phoneNumber, c.getPhoneNumber(), c.getMatchKeywords().toString());
                break;

            case SearchByName:
                ViewUtil.showView(vh.detailLayout);
                ViewUtil.showTextHighlight(vh.mNameTv, c.getName(), c.getMatchKeywords().toString());
                ViewUtil.showTextNormal(vh.phoneNumber, c.getPhoneNumber());
                break;
        }

        Bitmap photo = c.getPhoto();
		// The image is set on every bind so a recycled row never shows the previous contact's
		// photo.
		if(photo == null) {
			vh.mIconIv.setImageBitmap(bitmap);
		} else {
			vh.mIconIv.setImageBitmap(photo);
		}
		
		return convertview;
	}
	
    @Override
    public Object[] getSections() {
        return null;
    }


    /**
     * The section is treated as a character code and compared exactly, case-sensitively, with the
     * first character of each sort key. For example, 66 ('B') returns the index of the first
     * contact whose key starts with 'B', or -1 if there is none. Every sort key must be non-empty.
     */
    @Override
    public int getPositionForSection(int section) {
        // 35 is '#', which maps to the top of the list
        if (35 != section) {
            int count = getCount();
            for (int i = 0; i < count; i++) {
                Contacts contacts = getItem(i);
                char firstChar = contacts.getSortKey().charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }
            return -1;
        }
        // 35 is '#', which returns position 0, the top of the list.
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }
    
    /**
     * Caches the row's child views so findViewById runs only once per inflated row.
     */
    private class ViewHolder {
    	TextView mNameTv;
    	ImageView mIconIv;
    	LinearLayout layout;
    	TextView mAlphabetTv;
    	LinearLayout detailLayout;
    	TextView phoneNumber;

    }

    /**
     * Follows each contact's getNextContacts chain to its end, then notifies the list so visible
     * rows redraw unselected.
     */
    public void clearSelectedContacts() {
        for(Contacts contacts : mContacts){
            contacts.setSelected(false);

            if(contacts.getNextContacts() != null){
                Contacts obj = contacts.getNextContacts();
                while (obj != null){
                    obj.setSelected(false);
                    obj = obj.getNextContacts();
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 显示联系人简拼 用于分组
     */
    private void showAlphabetIndex(TextView textView, int position,  Contacts contacts) {
        if(textView != null && position >= 0 && contacts != null){
            String alphabet = getAlphabet(contacts.getSortKey());

            // Example: for sort keys "anna", "Adam", "bob", row 1 maps to "A", the same as row 0,
            // so its header is hidden, while row 2 maps to "B" and its header is shown.
            if(position > 0){
                Contacts preContacts = getItem(position -1);
                String preAlphabet = getAlphabet(preContacts.getSortKey());
                //如果和上一个名字简拼一样，不显示，如果不一样则显示
                if(!alphabet.equals(preAlphabet) && Contacts.SearchByType.SearchByNull == contacts.getSearchByType()) {
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(alphabet);
                } else {
                    textView.setVisibility(View.GONE);
                    textView.setText(alphabet);
                }
            } else {
                // The first row has no previous item, so it shows its header whenever no search is
                // active.
                if(Contacts.SearchByType.SearchByNull == contacts.getSearchByType()) {
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(alphabet);
                } else {
                    textView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Maps the first character of a sort key to an uppercase group letter. For example, 'c' (99)
     * becomes 99 + 65 - 97 = 67, which is 'C'. Non-letters, null and empty keys all give "#".
     */
    private String getAlphabet(String firstChar){
        String alphabet;

        if (firstChar != null && firstChar.length()>0) {
            char c = firstChar.charAt(0);
            if(c >= 'A' && c <= 'Z') {
                alphabet = String.valueOf(c);
            } else if(c >= 'a' && c <= 'z') {
                alphabet = String.valueOf((char) (c + 'A' - 'a'));
            } else {
                alphabet = String.valueOf('#');
            }
        }else {
            alphabet = String.valueOf('#');
        }

        return alphabet;
    }

}
