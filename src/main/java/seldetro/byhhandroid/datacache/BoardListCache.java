/*
 * Stores board lists for each discussion-area group as JSON strings in an ACache named "allGroup",
 * keyed by the group's name, plus one extra key, "bookmark", for bookmarked boards.
 * getDataFromNetwork fills in missing groups through SubBoardRequest, and the getters read back
 * whatever has been stored, returning an empty list for a missing key. The fetch does not wait for
 * replies, so a read right after it may see only some of the groups.
 */
package seldetro.byhhandroid.datacache;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import seldetro.byhhandroid.beans.BoardItemEntity;
import seldetro.byhhandroid.network.request.RequestCallback;
import seldetro.byhhandroid.network.request.SubBoardRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BoardListCache{
    /**
     * Decodes the JSON array saved under groupName into a fresh list; when nothing is stored the
     * result is empty rather than null, so callers can iterate over it at once.
     */
    public static List<BoardItemEntity> getBoardList(Context context, String groupName){
        List<BoardItemEntity> boardList = new ArrayList<>();
        ACache aCache = ACache.get(context,"allGroup");
        if (aCache.getAsString(groupName)!=null){
            boardList.addAll(JSON.parseArray(aCache.getAsString(groupName),BoardItemEntity.class));
        }
        return boardList;
    }
    /**
     * Replaces any earlier list for this group with the JSON form of list; an empty list is stored
     * as "[]" and reads back as empty.
     */
    public static void saveBoardList(Context context, String groupName,List<BoardItemEntity> list){
        ACache aCache = ACache.get(context,"allGroup");
        aCache.put(groupName, JSON.toJSONString(list));
    }
    /**
     * Concatenates the twelve groups in a fixed order and skips any that are not yet cached. These
     * names must match those in getDataFromNetwork exactly, or a group is fetched but never read
     * back.
     */
    public static List<BoardItemEntity> getAllBoardList(Context context){
        ACache aCache = ACache.get(context,"allGroup");
        List<BoardItemEntity> allBoardList = new ArrayList<>();
        if (aCache.getAsString("电脑应用")!= null ){
            allBoardList.addAll(JSON.parseArray(aCache.getAsString("电脑应用"),BoardItemEntity.class));
        }
        if (aCache.getAsString("技术开发")!= null ){
            allBoardList.addAll(JSON.parseArray(aCache.getAsString("技术开发"),BoardItemEntity.class));
        }
        if (aCache.getAsString("BBS系统")!= null ){
            allBoardList.addAll(JSON.parseArray(aCache.getAsString("BBS系统"),BoardItemEntity.class));
        }
        if (aCache.getAsString("华中科技大学")!= null ){
            allBoardList.addAll(JSON.parseArray(aCache.getAsString("华中科技大学"),BoardItemEntity.class));
        }
        if (aCache.getAsString("校园公益")!= null ){
            allBoardList.addAll(JSON.parseArray(aCache.getAsString("校园公益"),BoardItemEntity.class));
        }
        if (aCache.getAsString("学术科学")!= null ){
            allBoardList.addAll(JSON.parseArray(aCache.getAsString("学术科学"),BoardItemEntity.class));
        }
        if (aCache.getAsString("文学艺术")!= null ){
            allBoardList.addAll(JSON.parseArray(aCache.getAsString("文学艺术"),BoardItemEntity.class));
        }
        if (aCache.getAsString("体育赛场")!= null ){
            allBoardList.addAll(JSON.parseArray(aCache.getAsString("体育赛场"),BoardItemEntity.class));
        }
        if (aCache.getAsString("人在旅途")!= null ){
            allBoardList.addAll(JSON.parseArray(aCache.getAsString("人在旅途"),BoardItemEntity.class));
        }
        if (aCache.getAsString("休闲娱乐")!= null ){
            allBoardList.addAll(JSON.parseArray(aCache.getAsString("休闲娱乐"),BoardItemEntity.class));
        }
        if (aCache.getAsString("地区/院校")!= null ){
            allBoardList.addAll(JSON.parseArray(aCache.getAsString("地区/院校"),BoardItemEntity.class));
        }
        if (aCache.getAsString("第九艺术")!= null ){
            allBoardList.addAll(JSON.parseArray(aCache.getAsString("第九艺术"),BoardItemEntity.class));
        }
        return allBoardList;
    }
    /**
     * Uses the same read pattern as getBoardList, with the fixed key "bookmark".
     */
    public static List<BoardItemEntity> getBookmarkedBoardList(Context context){
        List<BoardItemEntity> boardList = new ArrayList<>();
        ACache aCache = ACache.get(context,"allGroup");
        if (aCache.getAsString("bookmark")!=null){
            boardList.addAll(JSON.parseArray(aCache.getAsString("bookmark"),BoardItemEntity.class));
        }
        return boardList;
    }
    public static void saveBookmarkBoardList(Context context,List<BoardItemEntity> list){
        ACache aCache = ACache.get(context,"allGroup");
        aCache.put("bookmark", JSON.toJSONString(list));
    }
    /**
     * Sends one SubBoardRequest for each group that has no cached value; groups that are already
     * cached are never refreshed here. On error nothing is written, so that group is requested
     * again on the next call.
     */
    public static void getDataFromNetwork(Context context){
        String groupNames[] = {"电脑应用","技术开发","BBS系统","华中科技大学","校园公益","学术科学","文学艺术","体育赛场","人在旅途","休闲娱乐","地区/院校","第九艺术"};
        final ACache aCache = ACache.get(context,"allGroup");
        for (final String groupName:groupNames){
            if (aCache.getAsString(groupName) == null){
                Log.d("loadData","load: "+groupName);
                SubBoardRequest.execute(context, new RequestCallback() {
                    @Override
                    public void onResult(Map<String, Object> result, String error) {
                        if(error==null){

                            // The "result_data" entry is cast to a board list without a check,
                            // then stored as JSON so that getBoardList and getAllBoardList can
                            // decode it later.
                            List<BoardItemEntity> boardList =(List<BoardItemEntity>)result.get("result_data");
                            aCache.put(groupName, JSON.toJSONString(boardList));
                        }
                    }
                }, groupName);
            }
        }
    }
}
