/*
 * Shows the members of one group chat in a letter-indexed list with sticky headers and a side
 * letter bar, and serves several entry modes chosen by the caller: picking members to @-mention
 * and returning them as a result, browsing and managing members (inviting, deleting, setting
 * managers), and handing group ownership to another member. Members are loaded through
 * groupMemberBean in getData; handleData sorts a member list off the main thread, and refreshView
 * pushes the sorted models into the adapter and rebuilds the side letter bar. IM team listeners
 * edit the member list held by groupMemberBean in place and then resort or refetch it, so the
 * screen follows role changes, joins and quits while it is open. The selects list is shared with
 * both the member adapter and the horizontal chooser strip. The adapter's edit mode, set in
 * onCreate before afterViews runs, decides menus, toolbar text, click handling and what the
 * navigation button does.
 */
package com.drarezo.session.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.daimajia.swipe.SwipeLayout;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshStickyListHeadersListView;
import com.drarezo.contacts.activity.V5VCardActivity;
import com.drarezo.contacts.choose.ChooseActivity;
import com.drarezo.contacts.choose.SelectedViewModel;
import com.drarezo.contacts.choose.item.SelectedItem;
import com.drarezo.contacts.choose.item.UserSelectedItem;
import com.drarezo.http.rx.McObserver;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.listener.TeamListener;
import com.drarezo.im.api.listener.TeamManagerListener;
import com.drarezo.im.api.model.Member;
import com.drarezo.im.api.model.UserIdentifierInfo;
import com.drarezo.log.MLog;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.session.bean.GroupMemberBean;
import com.drarezo.util.ResUtils;
import com.drarezo.util.SizeUtils;
import com.drarezo.util.ToastUtils;
import com.drarezo.widget.McSearchView;
import com.drarezo.widget.dialog.McActionSheet;
import com.midea.activity.McBaseActivity;
import com.midea.adapter.GroupMemberAdapter;
import com.midea.adapter.GroupMemberChooseAdapter;
import com.midea.commonui.util.StringUtil;
import com.midea.database.dao.OrganizationUserDao;
import com.midea.fragment.McDialogFragment;
import com.midea.glide.GlideUtil;
import com.midea.model.GroupMemberSortModel;
import com.midea.smart.community.R;
import com.midea.smart.community.application.SmartCommunityApplication;
import com.midea.utils.AppUtil;
import com.midea.widget.Sidebar;

import ui.rx.ViewClicks;
import im.coco.CocoGroupLauncher;
import im.group.api.GroupApplyApi;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The toolbar, loading-dialog and lifecycle-binding helpers called unqualified below
 * (setToolbarTitle, showLoading, hideTipsDialog, bindToLifecycle, getNavigationButton) are not
 * defined here and come from McBaseActivity.
 */
public class GroupMemberActivity extends McBaseActivity {


    /**
     * Intent extra keys, read once in onCreate. A caller must supply the mode: a missing mode
     * reads as 0, which matches no case in the onCreate switch and finishes the activity.
     */
    public static final String EXTRA_SID = "sid";
    public static final String EXTRA_ENTER_MODE = "mode";
    public static final String EXTRA_IS_DEPART_GROUP = "isDepartGroup";
    public static final String EXTRA_IS_COCO_GROUP = "isCoCoGroup";
    /**
     * Request code that onActivityResult accepts, together with RESULT_OK and a "result" string
     * extra, before it filters the list by name.
     */
    public static final int FLAG_GROUP = 1001;
    /**
     * Values for EXTRA_ENTER_MODE. onCreate maps 1 to MEMBER_AT, both 2 and 3 to NORMAL, 4 to
     * TRANSFER and 5 to MANAGER_SET2. In this class, MEMBER_DEL and MANAGER_SET are set only from
     * the manage action sheet, never from an extra.
     */
    public static final int MODE_CHAT_AT = 1;
    public static final int MODE_GROUP_SETTING_MEMBER = 2;
    public static final int MODE_GROUP_SETTING_MANAGER = 3;
    public static final int MODE_TRANSFER = 4;
    public static final int MODE_GROUP_MANAGER = 5;

    @BindView(R.id.group_member_list)
    public PullToRefreshStickyListHeadersListView groupMemberList;
    @BindView(R.id.sidebar)
    public Sidebar sidebar;
    public String sid;
    /**
     * Consulted only by the switch in onCreate; afterwards every decision reads the adapter's edit
     * mode instead.
     */
    @IntRange(from = 0, to = 3)
    public int enterMode;
    public StickyListHeadersListView stickyListHeadersListView;
    public EditText searchTv;
    @BindView(R.id.empty_layout)
    public View emptyLayout;
    @BindView(R.id.dialog_tv)
    public TextView dialogTv;
    public GroupMemberAdapter adapter;
    /**
     * Holds the fetched members, their sorted models and the current user's own member record.
     * Listeners below change its member list in place before resorting, so it is the single source
     * for every redraw.
     */
    public GroupMemberBean groupMemberBean;
    /**
     * Reused by every search: it is cleared before matches are collected, then passed to
     * handleData.
     */
    public ArrayList<Member> searchResult;
    @BindView(R.id.selected)
    public RecyclerView selected;
    @BindView(R.id.ok)
    public TextView ok;
    @BindView(R.id.confirm_layout)
    public View confirmLayout;

    /**
     * isDepartGroup hides the manage menu in NORMAL mode; isCocoGroup makes the manage action open
     * a confirm dialog that hands over to CocoGroupLauncher instead of the action sheet.
     */
    public boolean isDepartGroup, isCocoGroup;

    /**
     * Members picked for @-mention. The same list is handed to the adapter and the chooser strip;
     * onSelectChangedListener swaps it for a copy, which is why refreshView and the strip's click
     * handler pass it back to the adapter with setSelects.
     */
    public ArrayList<UserIdentifierInfo> selects = new ArrayList<>();

    public GroupMemberChooseAdapter chooseAdapter;
    /**
     * Cleared when creatorChange reports that another member became owner; from then on a tap in
     * TRANSFER mode shows a toast instead of the confirm dialog.
     */
    public boolean transAble = true;

    /**
     * Rebuilt on each manage action; ManageAdapter dismisses it after handling an option, and only
     * while it is non-null.
     */
    public McActionSheet manageSheet;
    public View atAllHeader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_member);
        ButterKnife.bind(this);
        // Without extras, sid stays null and enterMode stays 0, so the switch below ends in
        // finish().
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            sid = bundle.getString(EXTRA_SID);
            enterMode = bundle.getInt(EXTRA_ENTER_MODE);
            isDepartGroup = bundle.getBoolean(EXTRA_IS_DEPART_GROUP, false);
            isCocoGroup = bundle.getBoolean(EXTRA_IS_COCO_GROUP, false);
        }
        groupMemberBean = new GroupMemberBean();
        adapter = new GroupMemberAdapter(this);
        chooseAdapter = new GroupMemberChooseAdapter(getContext());

        // The edit mode must be set before afterViews, which reads it to decide whether the
        // confirm bar is shown. The default branch calls finish() but still falls through to
        // afterViews.
        switch (enterMode) {
            case MODE_CHAT_AT:
                adapter.setEditMode(GroupMemberAdapter.EditMode.MEMBER_AT);
                break;
            case MODE_GROUP_SETTING_MEMBER:
            case MODE_GROUP_SETTING_MANAGER:
                adapter.setEditMode(GroupMemberAdapter.EditMode.NORMAL);
                break;
            case MODE_TRANSFER:
                adapter.setEditMode(GroupMemberAdapter.EditMode.TRANSFER);
                break;
            case MODE_GROUP_MANAGER:
                adapter.setEditMode(GroupMemberAdapter.EditMode.MANAGER_SET2);
                break;
            default:
                finish();
                break;
        }
        afterViews();

    }

    /**
     * Passes every touch straight to the default dispatch without changing it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Builds the list, search box and chooser strip, wires every click and text listener, starts
     * the first load, then registers the IM listeners against this activity's lifecycle and sets
     * the navigation button's behaviour.
     */
    private void afterViews() {

        setToolbarTitle(getString(com.drarezo.imres.R.string.group_member_title));

        searchResult = new ArrayList<>();
        ((TextView) emptyLayout.findViewById(R.id.empty_tv)).setText(R.string.p_search_no_result_tip);
        // A one-pixel line (see dividerParams) added as the list footer; with the list's own
        // dividers switched off, it draws the only line under the last member.
        View divider = getLayoutInflater().inflate(R.layout.view_common_line, null);
        groupMemberList.setPullToRefreshEnabled(false);
        stickyListHeadersListView = groupMemberList.getRefreshableView();
        // FOCUS_AFTER_DESCENDANTS lets the EditText in the search header row take focus before the
        // list itself does.
        stickyListHeadersListView.getWrappedList().setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        // Inflated against the wrapped list without attaching, so it gets list layout params and
        // is then added once as a header row.
        McSearchView searchView = (McSearchView) getLayoutInflater().inflate(R.layout.view_mc_gray_common_search, stickyListHeadersListView.getWrappedList(), false);
        searchView.setInputEnable(true);
        searchTv = searchView.getEditText();
        AbsListView.LayoutParams dividerParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        divider.setLayoutParams(dividerParams);
        stickyListHeadersListView.setDivider(null);
        stickyListHeadersListView.setDividerHeight(0);
        stickyListHeadersListView.addHeaderView(searchView);
        stickyListHeadersListView.addFooterView(divider);
        stickyListHeadersListView.setAdapter(adapter);
        stickyListHeadersListView.setVerticalScrollBarEnabled(false);
        // Keeps the side bar highlight in step with whichever section header is pinned at the top;
        // a header that is not a TextView highlights "#".
        stickyListHeadersListView.setOnStickyHeaderChangedListener((l, header, itemPosition, headerId) -> {
            if (header instanceof TextView) {
                String posLetter = ((TextView) header).getText().toString();
                sidebar.setLetter(posLetter);
            } else {
                sidebar.setLetter("#");
            }
        });
        adapter.setSelects(selects);
        // The OK bar is shown only when picking members to @-mention; in every other mode it stays
        // gone.
        confirmLayout.setVisibility(adapter.getEditMode() == GroupMemberAdapter.EditMode.MEMBER_AT ? View.VISIBLE : View.GONE);
        // selects is empty here, so OK starts disabled until a first pick.
        setEnabled(selects.size());
        chooseAdapter.setData(selects);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        selected.setLayoutManager(linearLayoutManager);
        // Tells the RecyclerView that the strip's own size does not depend on its items, so adding
        // picks does not relayout its parent.
        selected.setHasFixedSize(true);
        selected.setAdapter(chooseAdapter);

        sidebar.setOnTouchingChangedListener(letter -> {
            //该字母首次出现的位置
            int position = adapter.getPositionForLetter(letter);

            // getPositionForLetter returns -1 for a letter with no members, and then the list does
            // not move. The list counts its header rows (search box, @all) before the members.
            if (position != -1) {
                stickyListHeadersListView.setSelection(position + stickyListHeadersListView.getHeaderViewsCount());
            }
        });

        // Image loading is paused during a fling or drag and resumed when the list comes to rest,
        // keeping scrolling light on long member lists.
        stickyListHeadersListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    GlideUtil.resume(view.getContext());
                } else {
                    GlideUtil.pause(view.getContext());
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // In MEMBER_AT mode a tap toggles the member's pick; in every other mode it goes to
        // onMemberClickInSetting, which opens a contact card or starts an ownership transfer.
        adapter.setOnMemberClickListener((view, position, sortModel) -> {
            if (adapter.getEditMode() == GroupMemberAdapter.EditMode.MEMBER_AT) {
                //去除@自己
                if (sortModel != null && sortModel.getMember().getAccount().equals(application.getLastUid())) {
                    Toast.makeText(this, com.drarezo.imres.R.string.mc_cannot_at_yourself, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (sortModel != null) {
                    final CheckBox checkBox = view.findViewById(R.id.checkbox);
                    // The checkbox is flipped directly for instant feedback, while selects is
                    // updated separately below; whether a member counts as already picked depends
                    // on how UserIdentifierInfo compares in contains and remove.
                    checkBox.toggle();

                    if (selects == null || selects.contains(sortModel.getMember().getIdentifier())) {
                        selects.remove(sortModel.getMember().getIdentifier());
                    } else {
                        UserIdentifierInfo identifierInfo = sortModel.getMember().getIdentifier();
                        identifierInfo.setCanDelete(true);
                        selects.add(identifierInfo);
                    }
                    // Updates the chooser strip, scrolls it to the newest pick and enables OK from
                    // the new count.
                    refreshSelects();
                }
            } else {
                onMemberClickInSetting(sortModel);
            }
        });

        // Fired by the adapter with its own selection. The activity keeps a copy, so later edits
        // to selects do not touch the adapter's collection until setSelects hands selects back.
        adapter.setOnSelectChangedListener(select -> {
            selects = new ArrayList<>(select);
            chooseAdapter.setData(select);
            chooseAdapter.notifyDataSetChanged();

            setEnabled(selects.size());
            // the delete action shows the count of picks
            supportInvalidateOptionsMenu();

        });


        // Tapping a pick in the strip unpicks it: it is removed from selects, the list rows redraw
        // without its check mark and the strip and OK button update.
        chooseAdapter.setOnItemClickListener((v, position) -> {
            UserIdentifierInfo remove = chooseAdapter.getData().get(position);
            if (selects.contains(remove)) {
                selects.remove(remove);
                adapter.setSelects(selects);
                adapter.notifyDataSetChanged();
                refreshSelects();
            }
        });


        // Search runs only on the keyboard's search action; this watcher restores the full list
        // once the box is cleared. For example, a box holding only "  " trims to an empty string
        // and shows every member again.
        searchTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString().trim())) {
                    handleData(groupMemberBean.getMembers(), true);
                    refreshSelects();
                }
            }
        });

        // Returning true for every action means the keyboard's default handling of any editor
        // action is consumed here, not only the search action.
        searchTv.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search();
            }
            return true;
        });

        sidebar.setDialog(dialogTv);
        ok.setOnClickListener(v -> clickOk());

        // First load; later full reloads come from membersAdded and from leaving MANAGER_SET mode
        // in resetNormalMode.
        getData();

        // Tracks manager grants and revocations. Events for other groups are ignored by the sid
        // comparison, and members whose accounts appear in uids change role in place before the
        // list is resorted and redrawn.
        MIMClient.registerListener(getLifecycle(), new TeamManagerListener() {
            @Override
            public void add(String sid, String account, String[] uids) {
                List<Member> members = groupMemberBean.getMembers();
                if (TextUtils.equals(sid, GroupMemberActivity.this.sid)) {
                    for (int i = 0; i < members.size(); i++) {
                        if (Arrays.asList(uids).contains(members.get(i).getAccount())) {
                            members.get(i).becomeManager();
                        }
                    }
                    // allWhenEmpty true makes handleData replace the cached sort models, so a
                    // search filter that was on screen is replaced by the full, resorted list.
                    handleData(members, true);
                }
            }

            @Override
            public void remove(String sid, String account, String[] uids) {
                List<Member> members = groupMemberBean.getMembers();
                if (TextUtils.equals(sid, GroupMemberActivity.this.sid)) {
                    for (int i = 0; i < members.size(); i++) {
                        if (Arrays.asList(uids).contains(members.get(i).getAccount())) {
                            members.get(i).becomeGroupMember();
                        }
                    }
                    handleData(members, true);
                }
            }
        });

        MIMClient.registerListener(getLifecycle(), new TeamListener() {
            @Override
            public void creatorChange(String oldOwner, String newOwner, String sid) {
                if (TextUtils.equals(sid, GroupMemberActivity.this.sid)) {
                    if (TextUtils.equals(oldOwner, MIMClient.getUsername())) {
                        ToastUtils.showShort(getContext(), com.drarezo.imres.R.string.p_session_group_member_transfer_success);
                        finish();
                    } else {
                        List<Member> members = groupMemberBean.getMembers();
                        for (int i = 0; i < members.size(); i++) {
                            // One pass applies both role changes; a member matching neither
                            // account is left as it was.
                            if (oldOwner.equals(members.get(i).getAccount())) {
                                members.get(i).becomeGroupMember();
                            }
                            if (newOwner.equals(members.get(i).getAccount())) {
                                members.get(i).becomeOwner();
                            }
                        }
                        transAble = false;
                        handleData(members, true);
                    }
                }
            }

            @Override
            public void dismissed(String from, String sid, String name) {
                // The group no longer exists, so the screen closes.
                if (TextUtils.equals(sid, GroupMemberActivity.this.sid)) {
                    finish();
                }
            }

            @Override
            public void membersAdded(List<String> from, String sid, String name, List<String> fApp, List<String> nickinTeams) {
                if (TextUtils.equals(sid, GroupMemberActivity.this.sid)) {
                    try {
                        for (int i = 0; i < from.size(); i++) {
                            Member m = new Member();
                            m.setAccount(from.get(i));
                            m.setAccountApp(fApp.get(i));
                            m.setNick_in_team(nickinTeams.get(i));
                            groupMemberBean.getMembers().add(m);
                        }
                        // A full refetch follows the local additions so the new members arrive
                        // with complete data and sorting.
                        getData();
                    } catch (Exception e) {
                        MLog.e(e);
                    }
                }
            }

            @Override
            public void quit(String sid, String account, String name, String nickName) {
                // If the logged-in user is the one who quit, this screen closes instead of
                // updating the list.
                if (TextUtils.equals(sid, GroupMemberActivity.this.sid) && TextUtils.equals(account, application.getLastUid())) {
                    finish();
                } else if (TextUtils.equals(sid, GroupMemberActivity.this.sid)) {
                    // Another member quit this group: the member is removed on an io thread, and
                    // the list is rebuilt only when a matching account was actually found.
                    Observable.just(account)
                            .map(s -> {
                                // The search stops at the first match, so at most one member is
                                // removed per event.
                                Iterator<Member> it = groupMemberBean.getMembers().iterator();
                                while (it.hasNext()) {
                                    Member m = it.next();
                                    if (TextUtils.equals(m.getAccount(), s)) {
                                        it.remove();
                                        return true;
                                    }
                                }
                                return false;
                            })
                            .filter(b -> b)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnNext(b -> handleData(groupMemberBean.getMembers(), true))

                            .subscribe();
                }
            }
        });

        // throttleFirst drops further taps for 500 ms after one is handled. In MEMBER_DEL and
        // MANAGER_SET a tap leaves the mode instead of the screen; in all other modes it closes
        // the activity.
        ViewClicks.clicks(getNavigationButton()).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(o -> {
            switch (adapter.getEditMode()) {
                case MEMBER_DEL:
                case MANAGER_SET:
                    resetNormalMode();
                    break;
                case NORMAL:
                case MEMBER_AT:
                case TRANSFER:
                case MANAGER_SET2:
                default:
                    finish();
                    break;
            }
        });
    }

    private View generateAtHeader() {
        View atAllView = getLayoutInflater().inflate(R.layout.view_group_member_at_all, null);
        View itemAtAll = atAllView.findViewById(R.id.item_at_all);
        AbsListView.LayoutParams atParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                SizeUtils.dp2px(this, 60.0f));

        ViewClicks.clicks(itemAtAll).throttleFirst(1, TimeUnit.SECONDS).subscribe(o -> {
            Observable.fromCallable(() -> {
                ArrayList<UserIdentifierInfo> identifierInfos = new ArrayList<>();
                for (Member member : groupMemberBean.getMembers()) {
                    if (!TextUtils.equals(member.getAccount(), SmartCommunityApplication.getInstance().getLastUid())) {
                        UserIdentifierInfo identifierInfo = UserIdentifierInfo.ConstantPool.obtain(member.getAccount(), member.getAccountApp());
                        identifierInfos.add(identifierInfo);
                    }
                }
                return identifierInfos;
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(atMemberModels -> {
                Intent data = new Intent();
                data.putExtra("all", true);
                // The same "uids" and "uids_identifier_json" extras as clickOk, so the caller can
                // read both results one way; only "all" tells them apart.
                data.putExtra("uids", UserIdentifierInfo.list2Uids(atMemberModels));
                data.putExtra("uids_identifier_json", new Gson().toJson(atMemberModels));
                setResult(RESULT_OK, data);
                finish();
            }, MLog::e);

        });

        atAllView.setLayoutParams(atParams);
        return atAllView;
    }

    /**
     * Fetches the group's members through groupMemberBean with the loading dialog shown for the
     * duration, bound to the activity's lifecycle, and logs the elapsed milliseconds. On success
     * it redraws the list and rebuilds the menu, whose NORMAL entries depend on the current
     * member's role.
     */
    private void getData() {
        long start = System.currentTimeMillis();
        groupMemberBean.fetch(this, sid, true)
                .doOnSubscribe(d -> showLoading())
                .doFinally(() -> hideTipsDialog())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    MLog.d("Get member cost: " + (System.currentTimeMillis() - start));
                })
                .subscribe(groupMemberSortModels -> {
                    refreshView(groupMemberSortModels);
                    supportInvalidateOptionsMenu();

                }, MLog::e);
    }

    /**
     * Matches the trimmed key as a substring of each member's account or sort name,
     * case-sensitively: key "an" matches account "zhang01" but not the name "Andy". An empty key
     * does nothing; no match leads handleData to show the empty layout with the no-result tip set
     * in afterViews.
     */
    private void search() {
        String key = searchTv.getText().toString().trim();
        if (!TextUtils.isEmpty(key)) {
            searchResult.clear();
            List<GroupMemberSortModel> members = groupMemberBean.getGroupMemberSortModels();
            if (members != null && members.size() > 0) {
                for (int i = 0; i < members.size(); i++) {
                    if (members.get(i).getMember().getAccount().contains(key)
                            || members.get(i).getSortModel().getName().contains(key)) {
                        searchResult.add(members.get(i).getMember());
                    }

                }
            }
            // allWhenEmpty false keeps the cached sort models whole, so the next search still runs
            // over every member.
            handleData(searchResult, false);
        }
    }

    /**
     * Syncs the chooser strip with selects, scrolls it to the last pick so the newest one is
     * visible, and enables OK only while at least one pick exists.
     */
    private void refreshSelects() {
        chooseAdapter.setData(selects);
        chooseAdapter.notifyDataSetChanged();
        hideTipsDialog();
        if (chooseAdapter.getItemCount() > 0) {

            selected.smoothScrollToPosition(chooseAdapter.getItemCount() - 1);
        }
        setEnabled(chooseAdapter.getItemCount());
    }

    /**
     * A first tap while the adapter reports open swipe rows (a non-empty list without -1) only
     * closes those rows. Otherwise, in TRANSFER mode it asks to hand ownership to the tapped
     * member, and in other modes it opens the member's contact card.
     */
    @SuppressLint("StringFormatInvalid")
    private void onMemberClickInSetting(GroupMemberSortModel sortModel) {
        List<Integer> items = adapter.getOpenItems();
        if (items != null && !items.isEmpty() && !items.contains(-1)) {
            List<SwipeLayout> swipeLayouts = adapter.getOpenLayouts();
            for (int i = 0; i < swipeLayouts.size(); i++) {
                if (swipeLayouts.get(i) == null) {
                    continue;
                }
                swipeLayouts.get(i).close(true);
            }
            return;
        }
        if (sortModel != null) {
            if (adapter.getEditMode() == GroupMemberAdapter.EditMode.TRANSFER) {
                // A tap on the logged-in user (by MucSdk.uid()) in TRANSFER mode shows a toast
                // instead of a dialog.
                if (sortModel.getMember().getAccount().equals(MucSdk.uid())) {
                    ToastUtils.showShort(GroupMemberActivity.this, getString(com.drarezo.imres.R.string.mc_hit_can_choose_you_self));
                } else if (!transAble) {
                    ToastUtils.showShort(GroupMemberActivity.this, getString(com.drarezo.imres.R.string.mc_hit_not_master_any_more));
                } else {
                    new AlertDialog.Builder(this)
                            .setTitle(com.drarezo.imres.R.string.p_session_group_member_transfer_group)
                            .setMessage(String.format(getString(com.drarezo.imres.R.string.p_session_group_member_transfer_msg), sortModel.getSortModel().getName()))
                            .setPositiveButton(R.string.ok, (dialog, which) -> {
                                // The confirm button only sends the request; the screen reacts
                                // when creatorChange reports the new owner, which shows the
                                // success toast and closes it.
                                transferManager(sid, application.getLastUid(), sortModel.getMember().getAccount(), false);
                            })
                            .setNegativeButton(R.string.cancel, null).show();
                }
            } else {
                // The card is opened by account and app key; FLAG_ACTIVITY_NEW_TASK is set on the
                // intent.
                Intent intent = new Intent(getContext(), V5VCardActivity.class);
                intent.putExtra(V5VCardActivity.EXTRA_UID, sortModel.getMember().getAccount());
                intent.putExtra(V5VCardActivity.EXTRA_APPKEY, sortModel.getMember().getAccountApp());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }

    /**
     * Calls the transfer API on the app pool. Its result is discarded and an error is only logged,
     * so all visible feedback depends on the creatorChange event.
     */
    private void transferManager(String sid, String oldOwner, String newOwner, boolean isLeave) {
        Observable.fromCallable(() -> GroupApplyApi.getInstance().transferManager(sid, oldOwner, newOwner, isLeave))
                .subscribeOn(AppUtil.appPool())
                .compose(bindToLifecycle())
                .doOnError(MLog::e)
                .subscribe(b -> {
                }, throwable -> {
                });
    }

    /**
     * Returns the current picks as a list of uids plus the same identifiers as JSON, then closes.
     */
    private void clickOk() {
        Intent data = new Intent();
        data.putExtra("uids", UserIdentifierInfo.list2Uids(selects));
        data.putExtra("uids_identifier_json", new Gson().toJson(selects));
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Filters the shown list by a name sent back for FLAG_GROUP: each member's contact-directory
     * name is looked up by uid and app key and kept when it contains the name. An empty name
     * restores the full cached sort models.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == FLAG_GROUP && data != null && data.hasExtra("result")) {

            String name = data.getStringExtra("result");
            List<GroupMemberSortModel> sortModels = groupMemberBean.getGroupMemberSortModels();
            if (!TextUtils.isEmpty(name)) {
                List<GroupMemberSortModel> result = new ArrayList<>();
                if (sortModels != null && !sortModels.isEmpty()) {
                    String groupName;
                    for (GroupMemberSortModel sortModel : sortModels) {

                        String uid = sortModel.getMember().getAccount();
                        String appKey = sortModel.getMember().getAccountApp();

                        //通讯录有该用户了,可以从通讯录获取
                        groupName = OrganizationUserDao.getInstance().searchUserByUid(uid, appKey).getCn();
                        if (groupName.contains(name)) {
                            result.add(sortModel);
                        }
                    }
                    refreshView(result);
                }
            } else {
                refreshView(sortModels);
            }
        }
    }

    /**
     * Resorts the members the adapter already holds on the app pool and redraws, without fetching;
     * an empty adapter makes the pipeline stop at the filter, so nothing redraws.
     */
    public void refreshMembersOnly() {
        Observable.fromCallable(() -> adapter.getMembers())
                .subscribeOn(AppUtil.appPool())
                .filter(groupMemberSortModels -> !groupMemberSortModels.isEmpty())
                .compose(bindToLifecycle())
                .map(groupMemberSortModels -> {
                    return groupMemberBean.sortMembers(groupMemberSortModels);
                })
                .observeOn(AndroidSchedulers.mainThread()).subscribe(groupMemberSortModels -> {
            adapter.updateSortModels(groupMemberSortModels);
            adapter.notifyDataSetChanged();
            if (adapter.getCount() <= 0) {
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                emptyLayout.setVisibility(View.GONE);
            }
            List<String> letters = new ArrayList<>();
            for (GroupMemberSortModel sortModel : adapter.getSortModels()) {
                String s = StringUtil.getLetter(sortModel.getSortModel().getLetters());
                if (!letters.contains(s)) {
                    letters.add(s);
                }
            }
            // The side bar is 30 dp wide and 20 dp tall per letter, pinned to the end and centred
            // vertically; five letters make it 100 dp tall.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(SizeUtils.dp2px(getBaseContext(), 30f), SizeUtils.dp2px(getBaseContext(), 20f) * letters.size());
            params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
            sidebar.setLayoutParams(params);
            sidebar.setLetters(letters.toArray(new String[]{}));
            sidebar.setLetter("#");
        }, MLog::e);
    }

    /**
     * Sorts a member list on the app pool and shows it on the main thread. When the list, or with
     * allWhenEmpty the cached member list, is empty, refreshView(null) is posted instead.
     * allWhenEmpty true marks a full-list redraw whose sorted models become the new cache.
     */
    private void handleData(List<Member> members, boolean allWhenEmpty) {
        Observable.just(members)
                .subscribeOn(AppUtil.appPool())

                .filter(members1 -> {
                    if (members1.isEmpty() && allWhenEmpty) {

                        members1 = groupMemberBean.getMembers();

                    }
                    // 若返回成员列表为空，则刷新视图列表
                    if (members1.isEmpty()) {
                        // Posted to the main looper because this filter runs on the app pool
                        // thread.
                        new Handler(getMainLooper()).post(() -> refreshView(null));
                    }
                    return !members1.isEmpty();
                })
                .compose(bindToLifecycle())
                .map(members1 -> groupMemberBean.sortMembers(members1))
                .doFinally(() -> hideTipsDialog())
                .observeOn(AndroidSchedulers.mainThread())
                .map(groupMemberSortModels -> {
                    // The cached sort models are replaced in place rather than reassigned, so code
                    // holding the list returned by getGroupMemberSortModels() sees the new order;
                    // the adapter shows that list itself. This runs on the main thread, as the list
                    // shown may be this one. Search results (allWhenEmpty false) leave the cache
                    // whole for the next search.
                    if (allWhenEmpty) {
                        groupMemberBean.getGroupMemberSortModels().clear();
                        groupMemberBean.getGroupMemberSortModels().addAll(groupMemberSortModels);
                        return groupMemberBean.getGroupMemberSortModels();
                    }
                    return groupMemberSortModels;
                })
                .subscribe(groupMemberSortModels -> {
            refreshView(groupMemberSortModels);
            supportInvalidateOptionsMenu();

        }, MLog::e);

    }

    /**
     * @param groupMemberSortModels 联系人，允许为空
     */
    private void refreshView(Collection<GroupMemberSortModel> groupMemberSortModels) {
        Observable.empty()
                .subscribeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle()).doOnTerminate(() -> {
            hideTipsDialog();

            // The @all row is offered only to members who are not plain members, which means
            // owners or managers, and is added once.
            if (atAllHeader == null && adapter.getEditMode() == GroupMemberAdapter.EditMode.MEMBER_AT && groupMemberBean.getCurrentMember() != null && !groupMemberBean.getCurrentMember().isGroupMember()) {
                atAllHeader = generateAtHeader();
                stickyListHeadersListView.addHeaderView(atAllHeader);
            }


            // selects is passed again because onSelectChangedListener may have replaced it since
            // the adapter last received it.
            adapter.setSelects(selects);
            adapter.setSortModels(groupMemberSortModels);

            adapter.notifyDataSetChanged();
            refreshSelects();


            // With no rows, the empty layout shows; its text is the search no-result tip set in
            // afterViews.
            if (adapter.getCount() <= 0) {

                emptyLayout.setVisibility(View.VISIBLE);

            } else {

                emptyLayout.setVisibility(View.GONE);
            }
            // Collects each distinct letter in the adapter's sorted order, skipping repeats, so
            // the side bar lists letters as the list does: models under A, A, B and # give A, B,
            // #.
            List<String> letters = new ArrayList<>();
            for (GroupMemberSortModel sortModel : adapter.getSortModels()) {
                String s = StringUtil.getLetter(sortModel.getSortModel().getLetters());

                if (!letters.contains(s)) {
                    letters.add(s);
                }
            }
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(SizeUtils.dp2px(getBaseContext(), 30f), SizeUtils.dp2px(getBaseContext(), 20f) * letters.size());
            params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
            sidebar.setLayoutParams(params);
            sidebar.setLetters(letters.toArray(new String[]{}));
            sidebar.setLetter("#");

        }).subscribe();


    }

    /**
     * Enables OK for a positive count only; zero, for example after unpicking the last member,
     * disables it.
     */
    private void setEnabled(int size) {
        if (size > 0) {
            ok.setEnabled(true);
        } else {
            ok.setEnabled(false);
        }
    }

    /**
     * Toolbar changes are posted to the toolbar's queue, so the look-ups of the menu's action
     * views run after the current menu pass. Each mode sets the title and decides whether the
     * navigation button shows the theme icon or a cancel text.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = super.onPrepareOptionsMenu(menu);
        if (getToolbar() != null) {
            getToolbar().post(() -> {
                switch (adapter.getEditMode()) {
                    case NORMAL:
                        TextView normalTV = getToolbar().findViewById(com.drarezo.imres.R.id.action_manage);
                        if (normalTV != null) {
                            normalTV.setTextColor(ContextCompat.getColor(getContext(), R.color.M11));
                        }
                        setToolbarTitle(com.drarezo.imres.R.string.p_session_group_setting_member);
                        // NORMAL restores the theme's navigation icon and clears the text that the
                        // cancel-style modes put there.
                        getNavigationButton().setCompoundDrawablesWithIntrinsicBounds(ResUtils.getAttrDrawable(this, com.daasuu.bl.R.attr.navigationIcon), null, null, null);
                        getNavigationButton().setText("");
                        break;
                    case MEMBER_DEL:
                        TextView delTV = getToolbar().findViewById(com.drarezo.imres.R.id.action_manage_del);
                        if (delTV != null) {
                            delTV.setTextColor(ContextCompat.getColor(getContext(), R.color.R06));
                            // The delete action shows the number of members picked for deletion,
                            // refreshed each time the selection change listener rebuilds the menu.
                            delTV.setText(getString(com.drarezo.imres.R.string.p_session_group_setting_member_delete, adapter.getSelectedInfos().size()));
                        }
                        setToolbarTitle(com.drarezo.imres.R.string.p_session_group_setting_delete_member);
                        getNavigationButton().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        getNavigationButton().setText(com.drarezo.imres.R.string.p_session_group_setting_cancel);
                        break;
                    case MANAGER_SET:
                    case MANAGER_SET2:
                        TextView saveTV = getToolbar().findViewById(com.drarezo.imres.R.id.action_manage_save);
                        if (saveTV != null) {
                            saveTV.setTextColor(ContextCompat.getColor(getContext(), R.color.A06));
                        }
                        setToolbarTitle(com.drarezo.imres.R.string.p_session_group_setting_set_manager);
                        getNavigationButton().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        getNavigationButton().setText(com.drarezo.imres.R.string.p_session_group_setting_cancel);
                        break;
                    case MEMBER_AT:
                        setToolbarTitle(com.drarezo.imres.R.string.p_session_group_setting_select_member);
                        break;
                    case TRANSFER:
                        setToolbarTitle(com.drarezo.imres.R.string.p_session_group_member_transfer);
                        getNavigationButton().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        getNavigationButton().setText(com.drarezo.imres.R.string.p_session_group_setting_cancel);
                        break;
                    default:
                        break;
                }
            });
        }
        return result;
    }

    /**
     * NORMAL shows the manage action only when the current member is not a plain member and the
     * group is not a department group. MEMBER_AT and TRANSFER add no menu items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        switch (adapter.getEditMode()) {
            case NORMAL:
                if (groupMemberBean.getCurrentMember() != null && !groupMemberBean.getCurrentMember().isGroupMember()) {
                    if (!isDepartGroup) {
                        getMenuInflater().inflate(com.drarezo.imres.R.menu.group_member_manage, menu);
                    }
                }
                break;
            case MEMBER_DEL:
                getMenuInflater().inflate(com.drarezo.imres.R.menu.group_member_manage_del, menu);
                break;
            case MANAGER_SET:
            case MANAGER_SET2:
                getMenuInflater().inflate(com.drarezo.imres.R.menu.group_member_set_manager, menu);
                break;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Coco groups get a confirm dialog that opens CocoGroupLauncher in "edit" for this
            // group; other groups get an action sheet whose options depend on the user's role.
            case com.drarezo.imres.R.id.action_manage:
                if (groupMemberBean.getCurrentMember() != null) {
                    if (isCocoGroup) {
                        new AlertDialog.Builder(this)
                                .setMessage(com.drarezo.imres.R.string.p_session_group_setting_coco_dialog)
                                .setPositiveButton(com.drarezo.imres.R.string.p_session_group_setting_coco, (dialog, which) -> CocoGroupLauncher.launch(this, sid, groupMemberBean.getCurrentMember(), "edit"))
                                .setNegativeButton(R.string.back, null)
                                .show();
                    } else {
                        manageSheet = new McActionSheet.Builder().setAdapter(new ManageAdapter(this)).build();
                        manageSheet.show(getSupportFragmentManager());
                    }
                }
                break;
            case com.drarezo.imres.R.id.action_manage_del:
                deleteMembers();

                break;
            case com.drarezo.imres.R.id.action_manage_save:
                // Saves the chosen managers with the loading dialog shown. On success
                // MANAGER_SET2, reached from extras mode 5, closes the screen; MANAGER_SET returns
                // to NORMAL and refetches through resetNormalMode. An error is only logged.
                adapter.saveManagers(sid).compose(bindToLifecycle()).doOnSubscribe(d -> showLoading()).doFinally(() -> hideTipsDialog()).observeOn(AndroidSchedulers.mainThread()).subscribe(o -> {
                    ToastUtils.showShort(getContext(), com.drarezo.imres.R.string.p_session_group_member_manager_set_success);
                    if (adapter.getEditMode() == GroupMemberAdapter.EditMode.MANAGER_SET2) {
                        finish();
                    } else {
                        resetNormalMode();
                    }

                }, MLog::e);

                break;
            default:
                break;
        }
        // Every item also reaches the base handler, and its result is what gets returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * An empty selection only shows a toast. Otherwise a confirm dialog, shown through
     * McDialogFragment, removes the picked members on the app pool. After a true result it drops
     * them from both the cached members and the adapter's models in place.
     */
    private void deleteMembers() {
        if (adapter.getSelectedInfos() == null || adapter.getSelectedInfos().isEmpty()) {
            ToastUtils.showShort(getContext(), com.drarezo.imres.R.string.p_session_group_member_select_none);
        } else {
            McDialogFragment.newInstance(new AlertDialog.Builder(this)
                    .setTitle(com.drarezo.imres.R.string.p_session_group_setting_delete_member)
                    .setMessage(com.drarezo.imres.R.string.p_session_group_setting_delete_member_msg)
                    .setPositiveButton(com.drarezo.imres.R.string.p_session_confirm_delete, (dialog, which) -> {
                        List<UserIdentifierInfo> deleteList = adapter.getSelectedInfos();
                        // The picked accounts are copied into a plain list on the main thread so
                        // the removal step below matches on account strings.
                        final List<String> tempAccounts = new ArrayList<>();
                        for (UserIdentifierInfo info : deleteList) {
                            tempAccounts.add(info.getAccount());
                        }
                        Observable.just(deleteList)
                                .subscribeOn(AppUtil.appPool())
                                .map(infoList -> {
                                    String[] uidList = new String[infoList.size()];
                                    String[] appkeyList = new String[infoList.size()];
                                    for (int i = 0; i < infoList.size(); i++) {
                                        uidList[i] = infoList.get(i).getAccount();
                                        appkeyList[i] = infoList.get(i).getAppKey();
                                    }
                                    return GroupApplyApi.getInstance().removeMembers(sid, MucSdk.uid(), uidList, appkeyList);
                                })
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnNext(b -> {
                                    // A false result leaves both lists untouched; resetNormalMode
                                    // in doFinally still runs either way, returning to NORMAL and
                                    // clearing the selection.
                                    if (b) {
                                        Iterator<Member> memberIterator = groupMemberBean.getMembers().iterator();
                                        while (memberIterator.hasNext()) {
                                            if (tempAccounts.contains(memberIterator.next().getAccount())) {
                                                memberIterator.remove();
                                            }
                                        }
                                        Iterator<GroupMemberSortModel> groupMemberSortModelIterator = adapter.getSortModels().iterator();
                                        while (groupMemberSortModelIterator.hasNext()) {
                                            if (tempAccounts.contains(groupMemberSortModelIterator.next().getMember().getAccount())) {
                                                groupMemberSortModelIterator.remove();
                                            }
                                        }
                                        adapter.notifyDataSetChanged();
                                    }
                                })
                                .doFinally(() -> resetNormalMode())
                                .subscribe(b -> {
                                }, MLog::e);
                    }).setNegativeButton(R.string.cancel, null)
                    .create()).show(getSupportFragmentManager());
        }
    }

    /**
     * Leaving MANAGER_SET refetches the whole list through getData instead of clearing the
     * selection; any other mode returns to NORMAL with the selection cleared, the rows redrawn and
     * the menu rebuilt.
     */
    private void resetNormalMode() {
        if (adapter.getEditMode() == GroupMemberAdapter.EditMode.MANAGER_SET) {
            adapter.setEditMode(GroupMemberAdapter.EditMode.NORMAL);
            getData();
        } else {
            adapter.setEditMode(GroupMemberAdapter.EditMode.NORMAL);
            adapter.getSelectedInfos().clear();
            adapter.notifyDataSetChanged();
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * Used right after switching into MEMBER_DEL or MANAGER_SET: rows redraw for the new mode, the
     * selection starts empty and the menu is rebuilt for the new mode.
     */
    private void resetMode() {
        adapter.notifyDataSetChanged();
        adapter.getSelectedInfos().clear();
        supportInvalidateOptionsMenu();
    }

    /**
     * Turns every current member into a selected item on an io thread, puts them into a cleared
     * SelectedViewModel and opens ChooseActivity as an invite for this group with multi-select
     * forced. The loading dialog closes in onFinal.
     */
    private void addMember() {
        Observable.fromCallable(() -> {
            List<Member> members = groupMemberBean.getMembers();
            ArrayList<SelectedItem> list = new ArrayList<>(members.size());
            for (Member member : members) {
                UserSelectedItem userSelectedItem = UserSelectedItem.compact(member.getAccount(), member.getAccountApp());
                list.add(userSelectedItem);
            }
            return list;
        }).subscribeOn(Schedulers.io())
                .doOnSubscribe(disposable -> showLoading())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new McObserver<ArrayList<SelectedItem>>(getContext()) {
                    @Override
                    public void report(Context context, Throwable e) {
                    }

                    @Override
                    public void onSuccess(ArrayList<SelectedItem> items) {
                        SelectedViewModel selectedViewModel = SelectedViewModel.Companion.attachViewModelProvider(GroupMemberActivity.this.getActivity());
                        selectedViewModel.clear();
                        selectedViewModel.setSelectedItems(items, false);
                        ChooseActivity.intent(GroupMemberActivity.this.getActivity())
                                .actionType(ChooseActivity.ACTION_INVITE)
                                .forceMulti(true)
                                .cancelAble(false)
                                .supportCustomerTitle(true)
                                .sid(sid)
                                .start();
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        MLog.e(e);
                    }

                    @Override
                    public void onFinal() {
                        hideTipsDialog();
                    }
                });

    }

    /**
     * Options for the manage sheet, held as string resource ids: set manager only for the owner,
     * then invite and delete in that order. The last row, which is always delete, is drawn in R06
     * and the others in A06.
     */
    private class ManageAdapter extends RecyclerView.Adapter<McActionSheet.ItemHolder> {
        public Context context;
        public List<Integer> data;

        public ManageAdapter(Context context) {
            this.context = context;
            data = new ArrayList<>();
            if (groupMemberBean.getCurrentMember() != null && groupMemberBean.getCurrentMember().isOwner()) {
                data.add(com.drarezo.imres.R.string.p_session_group_setting_set_manager);
            }
            data.add(com.drarezo.imres.R.string.p_session_group_setting_invite_new);
            data.add(com.drarezo.imres.R.string.p_session_group_setting_delete_member);
        }

        @NonNull
        @Override
        public McActionSheet.ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new McActionSheet.ItemHolder(LayoutInflater.from(parent.getContext()).inflate(com.midea.wrap.R.layout.mc_ui_recycler_item_action_sheet_option, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull McActionSheet.ItemHolder holder, int position) {
            // data holds string resource ids, so the int overload of setText is used.
            holder.option.setText(data.get(position));
            if (position == getItemCount() - 1) {
                holder.option.setTextColor(ContextCompat.getColor(context, R.color.R06));
            } else {
                holder.option.setTextColor(ContextCompat.getColor(context, R.color.A06));
            }
            // The option runs synchronously on the click thread inside map; doFinally then
            // rebuilds the menu and dismisses the sheet on the UI thread. The position used is the
            // one captured when the row was bound.
            holder.option.setOnClickListener(v -> Observable.just(position)
                    .map(integer -> {
                        switch (data.get(position)) {
                            case com.drarezo.imres.R.string.p_session_group_setting_invite_new:
                                addMember();
                                break;
                            case com.drarezo.imres.R.string.p_session_group_setting_delete_member:
                                adapter.setEditMode(GroupMemberAdapter.EditMode.MEMBER_DEL);
                                resetMode();
                                break;
                            case com.drarezo.imres.R.string.p_session_group_setting_set_manager:
                                adapter.setEditMode(GroupMemberAdapter.EditMode.MANAGER_SET);
                                resetMode();
                                break;
                            default:
                                break;
                        }
                        return integer;
                    })
                    .doFinally(() -> {
                        if (manageSheet != null) {
                            runOnUiThread(() -> {
                                supportInvalidateOptionsMenu();
                                manageSheet.dismiss();
                            });
                        }
                    })
                    .subscribe());
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }
}
