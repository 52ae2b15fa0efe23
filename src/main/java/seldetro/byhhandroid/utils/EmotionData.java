/*
 * Supplies the five pages of the emoticon keyboard, each as a list of maps holding one drawable
 * resource id under the key "image_item". Every page has 21 cells, and the last one is always the
 * delete icon. The fifth page has five emoticons and pads the remaining cells with the blank
 * drawable, so its delete icon sits in the same final position as on the other pages. Each method
 * builds a fresh list on every call, so callers may change the result without affecting later
 * calls.
 */
package seldetro.byhhandroid.utils;

import seldetro.byhhandroid.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Class that store Emotions from the Emotion Keyboard.
 */

public class EmotionData {

    /**  emotion _ 1   21个   */
    public static List<HashMap<String, Object>> getEmotionData_1() {

        // Array order is cell order on the page: 20 emoticons fill indexes 0 to 19, and the delete
        // icon sits at index 20.
        int[] emotionResourceId = {R.drawable.anger,		R.drawable.smile,		R.drawable.arrogant,
                R.drawable.baoquan,		R.drawable.beat,	R.drawable.berserk,
                R.drawable.bs  ,		R.drawable.byebye,	R.drawable.cahan,
                R.drawable.cake  ,		R.drawable.shuai,	R.drawable.clap,
                R.drawable.coldsweat,         R.drawable.cool,     R.drawable.cry,
                R.drawable.curse,	R.drawable.dive ,	R.drawable.zan,
                R.drawable.embarrassed,	R.drawable.envy,	R.drawable.ic_insert_delete

        };

        List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

        // A new map is made for each cell, and its int id is autoboxed to an Integer under
        // "image_item", the key callers read back.
        for (int i = 0; i < emotionResourceId.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("image_item", emotionResourceId[i]);
            data.add(map);
        }

        return data;
    }


    /**  emotion _ 2   21个   */
    public static List<HashMap<String, Object>> getEmotionData_2() {

        // Same layout as page one: 20 emoticons, then the delete icon at index 20.
        int[] emotionResourceId = {R.drawable.fade,	      R.drawable.faint,		R.drawable.fear,
                R.drawable.fighting,	  R.drawable.fist,		R.drawable.flash,
                R.drawable.grievance,	  R.drawable.grin,		  R.drawable.hand,
                R.drawable.heartbroken,   R.drawable.hug,		  R.drawable.hungry,
                R.drawable.insidious,	  R.drawable.jump,		  R.drawable.kawayi,
                R.drawable.kill, 		  R.drawable.knife,		R.drawable.koubi,
                R.drawable.love, 		  R.drawable.loveyou,	R.drawable.ic_insert_delete
        };
        // The list keeps the array order, so list position matches the cell position.
        List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

        for (int i = 0; i < emotionResourceId.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("image_item", emotionResourceId[i]);
            data.add(map);
        }

        return data;
    }

    /**  emotion _ 3  21个   */
    public static List<HashMap<String, Object>> getEmotionData_3() {

        // Page three follows the same 20-plus-delete layout.
        int[] emotionResourceId = { R.drawable.mua,		R.drawable.nap,			R.drawable.naughty,
                R.drawable.no,	 	 R.drawable.ok,		R.drawable.petrify,
                R.drawable.piezui,	 R.drawable.pig,	R.drawable.pitiful,
                R.drawable.proud, 	R.drawable.puke,	R.drawable.qiu,
                R.drawable.question, R.drawable.rose,	R.drawable.sad,
                R.drawable.salute,	R.drawable.seduce,	R.drawable.shake,
                R.drawable.shiai,	R.drawable.shock,	R.drawable.ic_insert_delete
        };

        List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

        // Identical to the builder loops on the other pages; the "image_item" key must stay the
        // same on every page.
        for (int i = 0; i < emotionResourceId.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("image_item", emotionResourceId[i]);
            data.add(map);
        }

        return data;
    }

    /**  emotion _ 4  21个   */
    public static List<HashMap<String, Object>> getEmotionData_4() {

        // Page four follows the same 20-plus-delete layout.
        int[] emotionResourceId = {R.drawable.chajin, R.drawable.shutup,	R.drawable.shy,
                R.drawable.simper,	   R.drawable.skeleton,	R.drawable.sleepy,
                R.drawable.bad,        R.drawable.smoke,	R.drawable.snigger,
                R.drawable.stupid,        R.drawable.sun,		R.drawable.sweat,
                R.drawable.tear,	R.drawable.thumbdown,	R.drawable.torment,
                R.drawable.unhappy, R.drawable.uplook,		R.drawable.winer,
                R.drawable.wv, R.drawable.xia, R.drawable.ic_insert_delete
        };

        List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

        for (int i = 0; i < emotionResourceId.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("image_item", emotionResourceId[i]);
            data.add(map);
        }
        return data;
    }

    /**  emotion _ 5   5个，其余用空白填充   */
    public static List<HashMap<String, Object>> getEmotionData_5() {

        // Five emoticons take indexes 0 to 4, R.drawable.nothing fills indexes 5 to 19, and the
        // delete icon lands at index 20 as on every other page.
        int[] emotionResourceId = {R.drawable.xu,		R.drawable.yawn,
                R.drawable.yhh, 	R.drawable.dog,		R.drawable.zhh,
                R.drawable.nothing, R.drawable.nothing,         R.drawable.nothing,
                R.drawable.nothing,	R.drawable.nothing,         R.drawable.nothing,
                R.drawable.nothing,	R.drawable.nothing,         R.drawable.nothing,
                R.drawable.nothing, R.drawable.nothing,         R.drawable.nothing,
                R.drawable.nothing, R.drawable.nothing,         R.drawable.nothing,
                R.drawable.ic_insert_delete};

        List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

        // The blank cells are built like real ones, so each still carries an id under
        // "image_item".
        for (int i = 0; i < emotionResourceId.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("image_item", emotionResourceId[i]);
            data.add(map);
        }

        return data;
    }



}
