/*
 * Shows the locally stored contacts in a list with a letter index bar and a search box that
 * filters by name pinyin or phone number. initData reads contacts from DBUtil into mBaseContacts
 * and asks ContactsHelper to load them; when that load reports success, the list is reread from
 * the database and the typed search is applied again. Every search refills mSearchContacts in
 * place, the list the adapter was built on, and refreshContactsLv then notifies the adapter and
 * swaps between the list and the no-result prompt. Entries can be chained through getNextContacts,
 * and tapping the first entry of a chain folds or unfolds the rest.
 */
package com.galsavia.betbuser.view.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pinyinsearch.model.PinyinSearchUnit;
import com.pinyinsearch.util.QwertyUtil;
import com.galsavia.betbuser.R;
import com.galsavia.betbuser.contact.adapter.ContactsAdapter;
import com.galsavia.betbuser.contact.model.Contacts;
import com.galsavia.betbuser.contact.util.ContactsHelper;
import com.galsavia.betbuser.contact.util.ContactsIndexHelper;
import com.galsavia.betbuser.contact.widget.QuickAlphabeticBar;
import com.galsavia.betbuser.contact.widget.SearchBox;
import com.galsavia.betbuser.db.DBUtil;
import com.galsavia.betbuser.util.ViewUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;

public class ContactActivity extends BaseSwipeBackActivity implements
		QuickAlphabeticBar.OnQuickAlphabeticBar, SearchBox.OnSearchBox, ContactsHelper.OnContactsLoad {

	@BindView(id = R.id.search_box)
	private SearchBox mSearchBox;

	@BindView(id = R.id.select_char_text_view)
	private TextView mSelectCharTv;

	@BindView(id = R.id.contacts_list_view)
	private ListView mContactsLv;

	@BindView(id = R.id.imgBack, click = true)
	private LinearLayout imgBack;

	@BindView(id = R.id.load_contacts)
	private LinearLayout mLoadContactsView;

	@BindView(id = R.id.quick_alphabetic_bar)
	private QuickAlphabeticBar mQuickAlphabeticBar;

	@BindView(id = R.id.search_result_prompt_text_view)
	private TextView mSearchResultPromptTv;

	/**
	 * Lets the first onResume skip refreshing, since initData has just filled the list; every
	 * later resume refreshes it.
	 */
	private boolean mFirstRefreshView = true;

	private List<Contacts> mBaseContacts = new ArrayList<Contacts>();// 所有条目队列

	// 搜索相关系数
	private EditText mSearchEt;
	private Context mContext;
	/**
	 * The adapter is constructed with this list object, so results reach it by clearing and
	 * refilling this same object; assigning a new list to the field would leave the adapter on the
	 * old one.
	 */
	private List<Contacts> mSearchContacts = new ArrayList<Contacts>();// 要显示的条目队列

	private ContactsAdapter mContactsAdapter;

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_contact);
		mContext = this;
	}

	@Override
	public void initData() {
		super.initData();

		// 设置contacts监听
		ContactsHelper.getInstance().setOnContactsLoad(this);
		// The load reports back through the OnContactsLoad callbacks registered on the line above;
		// onDestroy stops it.
		ContactsHelper.getInstance().startLoadContacts();
		// 获得
		mBaseContacts = DBUtil.getContacts(mContext);
		mSearchContacts.addAll(mBaseContacts);

		mContactsAdapter = new ContactsAdapter(mContext,
				R.layout.contacts_list_item, mSearchContacts);
		// 加载好友表
		mContactsLv.setAdapter(mContactsAdapter);

		if (mBaseContacts == null || mBaseContacts.size() == 0) {
			mQuickAlphabeticBar.setVisibility(View.GONE);
		}

		// A null keyword clears earlier match marks and rebuilds mSearchContacts from
		// mBaseContacts, leaving out chain members marked hidden.
		qwertySearch(null);
	}

	@Override
	public void initWidget() {
		super.initWidget();

		mSearchBox.setOnSearchBox(this);

		// When the database read is empty, the loading view stays up until ContactsHelper reports
		// success or failure.
		if (mBaseContacts.size() == 0) {
			contactsLoading();
		}
		ViewUtil.showView(mContactsLv);
		// 设置提示语
		mSearchEt = (EditText) mSearchBox.findViewById(R.id.search_edit_text);
		// The number of entries now displayed is put into the contact_search format string as the
		// hint; onContactsLoadSuccess writes it again after a reload.
		mSearchEt.setHint(String.format(
				mContext.getString(R.string.contact_search),
				"" + mSearchContacts.size()));

		// item点击
		mContactsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}

		});
		// Installed last, so its folding click listener replaces the empty one above.
		initListener();
	}

	@Override
	protected void onDestroy() {
		ContactsHelper.getInstance().stopLoadContacts();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		if (!mFirstRefreshView) {
			refreshContactsLv();
		} else {
			mFirstRefreshView = false;
		}
		super.onResume();
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);

		// Taps judged too quick by ViewUtil.isFastDoubleClick are ignored.
		if (!ViewUtil.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.imgBack:
				finish();
				break;
			default:
				break;
			}
		}
	}

	// contacts更新

	public void contactsLoading() {
		ViewUtil.showView(mLoadContactsView);
	}

	public void contactsLoadSuccess() {
		ViewUtil.hideView(mLoadContactsView);
	}

	public void contactsLoadFailed() {
		ViewUtil.hideView(mLoadContactsView);
		ViewUtil.showView(mContactsLv);
	}

	@Override
	public void onQuickAlphabeticBarDown(char selectCharacters) {
		// 按下
	}

	@Override
	public void onQuickAlphabeticBarUp(char selectCharacters) {

	}

	@Override
	public void onSearchTextChanged(String curCharacter) {
		updateSearch(curCharacter);
	}

	private void updateSearch(String search) {

		// A null argument stays null instead of being trimmed, and blank text such as "   " trims
		// to empty, so both reset the list; "  li " is searched as "li".
		String curCharacter = search == null ? search : search.trim();

		if (TextUtils.isEmpty(curCharacter)) {
			qwertySearch(null);
		} else {
			qwertySearch(curCharacter);
		}

		// The index bar is shown only while the trimmed text is empty and hidden during a search.
		updateContactsList(TextUtils.isEmpty(curCharacter));

	}

	public void updateContactsList(boolean searchEmpty) {

		if (null != mContactsLv) {
			if (true == searchEmpty) {
				ViewUtil.showView(mQuickAlphabeticBar);
			} else {
				ViewUtil.hideView(mQuickAlphabeticBar);
			}
			refreshContactsLv();
		}

	}

	/**
	 * Notifies the adapter that mSearchContacts changed and, when it now holds zero rows, hides
	 * the list and shows the search-result prompt instead; nothing happens before the list view or
	 * its adapter exists.
	 */
	public void refreshContactsLv() {
		if (null != mContactsLv) {
			BaseAdapter contactsAdapter = (BaseAdapter) mContactsLv
					.getAdapter();

			if (null != contactsAdapter) {
				// update contact list item
				contactsAdapter.notifyDataSetChanged();

				if (contactsAdapter.getCount() > 0) {
					ViewUtil.showView(mContactsLv);
					ViewUtil.hideView(mSearchResultPromptTv);
				} else {
					ViewUtil.hideView(mContactsLv);
					ViewUtil.showView(mSearchResultPromptTv);
				}
			}
		}
	}

	private void initListener() {

		mContactsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Contacts contacts = (Contacts) parent
						.getItemAtPosition(position);

				// Only the first entry of a chain reacts; the search is then run again with the
				// current text, so the list is rebuilt with the new folded state.
				if (contacts.isFirstMultipleContacts()) {
					Contacts.hideOrUnfoldMultipleContactsView(contacts);
					updateSearch(mSearchEt.getText().toString());
				}
			}
		});

		mContactsLv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				Adapter adapter = mContactsLv.getAdapter();
				if (null != adapter && adapter.getCount() > 0) {
					// The top visible row decides the highlighted letter unless the list is
					// scrolled to its end, where the last row decides. Example: first 10, visible
					// 8, total 30 gives 18 < 30, so row 10; first 22, visible 8, total 30 gives
					// 30, not below 30, so row 29.
					int currentIndex = (firstVisibleItem + visibleItemCount < totalItemCount) ? firstVisibleItem
							: totalItemCount - 1;
					Contacts contacts = (Contacts) adapter
							.getItem(currentIndex);
					char currentSelectChar = contacts.getSortKey().charAt(0);
					mQuickAlphabeticBar.setCurrentSelectChar(currentSelectChar);
				}

			}
		});

		// The adapter built in initData serves as the bar's section indexer, so initData must have
		// run before this; the bar is also handed the list view and the text view that shows the
		// picked letter.
		mQuickAlphabeticBar.setSectionIndexer(mContactsAdapter);
		mQuickAlphabeticBar.setQuickAlphabeticLv(mContactsLv);
		mQuickAlphabeticBar.setSelectCharTv(mSelectCharTv);
		mQuickAlphabeticBar.setOnQuickAlphabeticBar(this);
	}

	@Override
	public void onContactsLoadStart() {

	}

	@Override
	public void onContactsLoadSuccess() {
		// Clears the match marks on the previous entries before they are replaced.
		qwertySearch(null);
		contactsLoadSuccess();
		mBaseContacts = DBUtil.getContacts(mContext);
		// 重新赋值
		mSearchContacts.clear();
		mSearchContacts.addAll(mBaseContacts);
		// The typed search, if any, runs again on the new list.
		updateSearch(mSearchEt.getText().toString());

		// Runs after updateSearch, so this visibility wins over the one updateSearch chose: the
		// bar stays visible during a typed search whenever the database holds contacts.
		if (mBaseContacts == null || mBaseContacts.size() == 0) {
			mQuickAlphabeticBar.setVisibility(View.GONE);
		} else {
			mQuickAlphabeticBar.setVisibility(View.VISIBLE);
		}
		// The index helper is fed ContactsHelper's own contact list, not the database read held in
		// mBaseContacts.
		ContactsIndexHelper.getInstance().praseContacts(
				ContactsHelper.getInstance().getBaseContacts());

		mSearchEt.setHint(String.format(
				mContext.getString(R.string.contact_search),
				"" + mSearchContacts.size()));
	}

	@Override
	public void onContactsLoadFailed() {
		contactsLoadFailed();
	}

	/****************************************************
	 *
	 * Contacts
	 *
	 ****************************************************/

	public void qwertySearch(String keyword) {
		StringBuffer mFirstNoSearchResultInput = new StringBuffer();
		if (null == keyword) {
			if (null != mSearchContacts) {
				mSearchContacts.clear();
			} else {
				mSearchContacts = new ArrayList<Contacts>();
			}
			// Each element is walked together with the entries linked after it; all have their
			// match state reset, the first of a chain is always kept and the others only when not
			// marked hidden.
			for (int i = 0; i < mBaseContacts.size(); i++) {

				Contacts currentContacts = mBaseContacts.get(i);

				while (null != currentContacts) {
					currentContacts
							.setSearchByType(Contacts.SearchByType.SearchByNull);
					currentContacts.clearMatchKeywords();
					currentContacts.setMatchStartIndex(-1);
					currentContacts.setMatchLength(0);

					if (true == currentContacts.isFirstMultipleContacts()) {
						mSearchContacts.add(currentContacts);
					} else if (!currentContacts.isHideMultipleContacts()) {
						mSearchContacts.add(currentContacts);
					}
					currentContacts = currentContacts.getNextContacts();

				}
			}

			mFirstNoSearchResultInput.delete(0,
					mFirstNoSearchResultInput.length());

		} else {

			if (mFirstNoSearchResultInput.length() > 0) {
				if (true == keyword.contains(mFirstNoSearchResultInput
						.toString())) {
					return;
				} else {
					mFirstNoSearchResultInput.delete(0,
							mFirstNoSearchResultInput.length());
				}
			}

			if (null != mSearchContacts) {
				mSearchContacts.clear();
			} else {
				mSearchContacts = new ArrayList<Contacts>();
			}

			int contactsCount = mBaseContacts.size();
			for (int i = 0; i < contactsCount; i++) {

				PinyinSearchUnit namePinyinSearchUnit = mBaseContacts.get(i)
						.getNamePinyinSearchUnit();

				// A pinyin match on the first entry's name puts the whole chain in the results,
				// folded or not; otherwise each linked entry is tested alone against its phone
				// number.
				if (true == QwertyUtil.match(namePinyinSearchUnit, keyword)) {
					// 如果匹配姓名成功
					Contacts currentContacts = mBaseContacts.get(i);
					Contacts firstContacts = currentContacts;

					while (null != currentContacts) {
						currentContacts
								.setSearchByType(Contacts.SearchByType.SearchByName);
						currentContacts.setMatchKeywords(namePinyinSearchUnit
								.getMatchKeyword().toString());
						// The start index comes from the first entry's name even for later chain
						// members, and is -1 when the matched keyword does not occur literally in
						// the name.
						currentContacts.setMatchStartIndex(firstContacts
								.getName().indexOf(
										firstContacts.getMatchKeywords()
												.toString()));
						currentContacts.setMatchLength(firstContacts
								.getMatchKeywords().length());
						mSearchContacts.add(currentContacts);
						currentContacts = currentContacts.getNextContacts();
					}
				} else {

					// 如果匹配姓名不成功， 那么判断是否
					// 判断是否属于手机号码合成的
					Contacts currentContacts = mBaseContacts.get(i);
					while (null != currentContacts) {
						// Plain substring test: keyword "138" on "13812345678" gives start 0 and
						// length 3; an entry whose number lacks the keyword is skipped.
						if (true == currentContacts.getPhoneNumber().contains(
								keyword)) {
							currentContacts
									.setSearchByType(Contacts.SearchByType.SearchByPhoneNumber);
							currentContacts.setMatchKeywords(keyword);
							currentContacts.setMatchStartIndex(currentContacts
									.getPhoneNumber().indexOf(keyword));
							currentContacts.setMatchLength(keyword.length());
							mSearchContacts.add(currentContacts);
						}
						currentContacts = currentContacts.getNextContacts();
					}

				}
			}

			if (mSearchContacts.size() <= 0) {
				// 无搜索结果下，如果该次的搜索字符比之前的还要长，那么直接返回空
				if (mFirstNoSearchResultInput.length() <= 0) {
					mFirstNoSearchResultInput.append(keyword);
				}
			} else {
				// Non-empty results are ordered by Contacts.mSearchComparator; an empty result
				// leaves the list empty, and refreshContactsLv then shows the prompt.
				Collections.sort(mSearchContacts, Contacts.mSearchComparator);
			}
		}

	}

}
