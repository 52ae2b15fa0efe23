/*
 * Shows a grid of twelve fixed board groups, each with an icon and a name, sized to the screen.
 * onActivityCreated works out the column count and column width from the screen width in dp and
 * binds a SimpleAdapter to the list built by getGridViewData. Tapping a cell reads that row's map
 * back from the adapter and opens BoardListActivity with the group name. The other lifecycle
 * overrides only log and call super.
 */
package seldetro.byhhandroid.ui.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import seldetro.byhhandroid.R;
import seldetro.byhhandroid.ui.activities.BoardListActivity;
import seldetro.byhhandroid.utils.DensityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AllGroupFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * The tag comes from the runtime class's simple name and is used by every lifecycle log in
     * this class.
     */
    private final String TAG = getClass().getSimpleName();

    private RelativeLayout rlGroupItem;
    private GridView mGridView;
    /**
     * These two keys are shared by getGridViewData, the adapter's from-array and onItemClick, so
     * they must stay consistent across all three.
     */
    private String IMAGE_ITEM = "group_image";
    private String TEXT_ITEM = "group_name";

    public AllGroupFragment() {
        Log.d(TAG, "new allGroupFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView ");
        return inflater.inflate(R.layout.fragment_all_group, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreate");

        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);

        //screen width in px and dp
        int screenWidthPx = wm.getDefaultDisplay().getWidth();
        int screenWidthDp = DensityUtil.px2dip(getActivity(), screenWidthPx);

        //item column numbers and item width in dp
        int itemNum = screenWidthDp / 110;
        int itemWidthDp = (screenWidthDp - 2) / itemNum;
        int itemWidthPx = DensityUtil.dip2px(getActivity(), itemWidthDp);

        //item height in px
        int itemHeightPx = 115 * itemWidthPx / 110;

        // The grid is looked up through the activity, which works because the fragment's view
        // already exists by onActivityCreated.
        mGridView = (GridView) getActivity().findViewById(R.id.gv_all_group);

        mGridView.setColumnWidth(itemWidthPx);
        mGridView.setNumColumns(itemNum);
        // The image key holds Integer drawable ids, which SimpleAdapter treats as resource ids
        // when binding an ImageView.
        SimpleAdapter mSimpleAdapter=new SimpleAdapter(getActivity(),getGridViewData(),R.layout.group_item
                ,new String[]{IMAGE_ITEM,TEXT_ITEM},new int[]{R.id.iv_group_image,R.id.tv_group_name});
        mGridView.setAdapter(mSimpleAdapter);

        mGridView.setOnItemClickListener(this);
    }

    @Override
    public void onAttach(Activity activity) {
        Log.d(TAG, "onAttach");
        super.onAttach(activity);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    private List<HashMap<String, Object>> getGridViewData() {

        // The name and image arrays are parallel by index. The loop is bounded by the name count,
        // so the image array must be at least as long.
        String[] arrGroupName = {"电脑应用", "技术开发", "BBS系统", "华中科技大学", "校园公益", "学术科学", "文学艺术", "体育赛场", "人在旅途", "休闲娱乐", "地区/院校","第九艺术"};
        int[] arrGroupImage = {R.drawable.ic_computer, R.drawable.ic_develop, R.drawable.ic_bbs_system, R.drawable.ic_hust, R.drawable.ic_campus_public, R.drawable.ic_science, R.drawable.ic_literature, R.drawable.ic_sports, R.drawable.ic_travel, R.drawable.ic_entertainment, R.drawable.ic_area_and_universities,R.drawable.ic_nine_art};

        List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

        for (int i = 0; i < arrGroupName.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put(IMAGE_ITEM, arrGroupImage[i]);
            map.put(TEXT_ITEM, arrGroupName[i]);
            list.add(map);
        }

        return list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition returns the HashMap built in getGridViewData, hence the unchecked
        // cast.
        HashMap<String, Object> item = (HashMap<String, Object>) parent.getItemAtPosition(position);
        Intent intent = new Intent(getActivity(), BoardListActivity.class);
        // The display name itself is what BoardListActivity receives as "groupName".
        intent.putExtra("groupName", (String) item.get(TEXT_ITEM));
        startActivity(intent);
    }
}
