/*
 * Shows the game section as a grid built from hard-coded name and image arrays through a
 * SimpleAdapter, and opens the game's start activity when a cell is tapped. The grid is looked up
 * and filled in onActivityCreated, after the layout from onCreateView is in place; the other
 * lifecycle overrides only log and then defer to the superclass.
 */
package seldetro.byhhandroid.ui.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import seldetro.byhhandroid.R;
import seldetro.byhhandroid.game.ShenJingHe2.Start;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 主页下的游戏版块 FragmentClass
 */

public class GameHomeFragment extends Fragment implements AdapterView.OnItemClickListener {


    /**
     * Tag taken from the runtime class name, so a subclass would log under its own name.
     */
    private final String TAG = getClass().getSimpleName();
    /**
     * 网格View
     */
    private GridView mGridView;
    /**
     * 游戏名称
     */
    private String TEXT_ITEM = "group_name";
    /**
     * 游戏图片
     */
    private String IMAGE_ITEM = "group_image";

    public GameHomeFragment() {
        Log.d(TAG, "new gameHomeFragment");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceSt) {
        Log.d(TAG, "onCreateView ");

        return inflater.inflate(R.layout.fragment_game_home, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d(TAG, "onActivityCreate");
        super.onActivityCreated(savedInstanceState);

        // Looked up through the activity, so the grid is found only once this fragment's layout is
        // part of the activity's view hierarchy.
        mGridView = (GridView) getActivity().findViewById(R.id.gv_game_home);
        // The from and to arrays pair by index: IMAGE_ITEM fills iv_game_image and TEXT_ITEM fills
        // tv_game_name.
        SimpleAdapter adapter = new SimpleAdapter(getActivity(), getGridViewData(), R.layout.game_item, new String[]{IMAGE_ITEM, TEXT_ITEM}, new int[]{R.id.iv_game_image, R.id.tv_game_name});
        mGridView.setAdapter(adapter);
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

    /**
     * 游戏数据设置
     */
    private List<HashMap<String, Object>> getGridViewData() {
        //游戏名
        String[] arrGroupName = {"围住神经鹤2"};
        //封面图片
        int[] arrGroupImage = {R.drawable.ic_game_shenjinghe2};

        List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

        // The name and image arrays are parallel, so entry i of each makes one cell and both
        // arrays must be the same length; the loop is bounded by the names array.
        for (int i = 0; i < arrGroupName.length; i++) {
            HashMap<String, Object> map = new HashMap<>();

            map.put(IMAGE_ITEM, arrGroupImage[i]);
            map.put(TEXT_ITEM, arrGroupName[i]);
            list.add(map);
        }
        return list;
    }

    /**
     * 游戏点击跳转
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Any cell opens the Start activity, whatever its position.
        HashMap<String, Object> item = (HashMap<String, Object>) parent.getItemAtPosition(position);
        Intent intent = new Intent(getActivity(), Start.class);
        startActivity(intent);
    }


}
