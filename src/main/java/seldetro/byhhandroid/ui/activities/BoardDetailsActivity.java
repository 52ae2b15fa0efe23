/*
 * Shows the details of one board named by the intent's "boardName" extra. onCreate sets the
 * layout, binds the views, then calls loadData, which sends the name to GetBoardDetailsRequest.
 * The request callback either shows a short network-error toast or stores the returned
 * BoardDetails and calls init to fill the views. init writes the text fields and fills up to three
 * master rows; each row gets a name, a head image loaded from the network, and a tap handler that
 * opens UserInfoActivity for that user. The views must be bound before the callback runs, since
 * init uses them directly.
 */
package seldetro.byhhandroid.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import seldetro.byhhandroid.R;
import seldetro.byhhandroid.beans.BoardDetails;
import seldetro.byhhandroid.network.request.GetBoardDetailsRequest;
import seldetro.byhhandroid.network.request.RequestCallback;
import seldetro.byhhandroid.network.request.RequestFactory;
import seldetro.byhhandroid.utils.DataUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BoardDetailsActivity extends SwipeActivity{

    /**
     * Set only in the request callback on success and null until then; init reads it without a
     * check, so init must run only after it is assigned.
     */
    BoardDetails boardDetails;

    String boardName;

    ImageButton backBtn;
    TextView boardNameTv;
    TextView boardEnNameTv;
    TextView boardChNameTv;
    TextView boardTypeTv;
    TextView boardDistrictTv;
    TextView boardPostLimitTv;
    TextView boardUploadLimit;
    TextView boardFoundationTv;
    ScrollView boardDetailsSv;
    LinearLayout boardMasterLl;

    /**
     * The three master lists are parallel: index i in each holds the ImageView, TextView and
     * RelativeLayout of the same row, in the order bindView adds them, so that order must stay
     * matched.
     */
    List<ImageView> masterHeadIvs = new ArrayList<>();
    List<TextView> masterNameTvs = new ArrayList<>();
    List<RelativeLayout> masterRl = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);


        // The layout has to be set before bindView, because findViewById looks the views up in it.
        setContentView(R.layout.activity_board_details);

        // Null if the caller omits the extra; it is passed unchanged as the request parameter.
        boardName = getIntent().getStringExtra("boardName");

        bindView();
        loadData();
    }

    public void bindView(){
        backBtn = (ImageButton)findViewById(R.id.btn_back);
        boardNameTv = (TextView)findViewById(R.id.tv_board_name);
        masterRl.add((RelativeLayout)findViewById(R.id.rl_board_master_1));
        masterRl.add((RelativeLayout)findViewById(R.id.rl_board_master_2));
        masterRl.add((RelativeLayout)findViewById(R.id.rl_board_master_3));
        masterHeadIvs.add((ImageView)findViewById(R.id.iv_header_1));
        masterHeadIvs.add((ImageView)findViewById(R.id.iv_header_2));
        masterHeadIvs.add((ImageView)findViewById(R.id.iv_header_3));
        masterNameTvs.add((TextView)findViewById(R.id.tv_name_1));
        masterNameTvs.add((TextView)findViewById(R.id.tv_name_2));
        masterNameTvs.add((TextView)findViewById(R.id.tv_name_3));
        boardEnNameTv = (TextView)findViewById(R.id.tv_board_en_name);
        boardChNameTv = (TextView)findViewById(R.id.tv_board_ch_name);
        boardTypeTv = (TextView)findViewById(R.id.tv_board_type);
        boardDistrictTv = (TextView)findViewById(R.id.tv_board_district);
        boardPostLimitTv = (TextView)findViewById(R.id.tv_board_post_limit);
        boardUploadLimit = (TextView)findViewById(R.id.tv_board_upload_limit);
        boardFoundationTv = (TextView)findViewById(R.id.tv_board_foundation);
        boardDetailsSv = (ScrollView)findViewById(R.id.sv_board_details);
        boardMasterLl = (LinearLayout)findViewById(R.id.ll_board_master);

        // The back button only finishes this activity.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BoardDetailsActivity.this.finish();
            }
        });
    }

    public void loadData(){
        // "boardName" is the only key in the request's parameter map.
        Map<String, String> params = new ArrayMap<>();
        params.put("boardName", boardName);

        GetBoardDetailsRequest.execute(this, params, new RequestCallback() {
            @Override
            public void onResult(Map<String, Object> result, String errMsg) {
                // A non-null errMsg means failure; the views keep their layout defaults and no
                // retry is made.
                if(errMsg != null){
                    Toast.makeText(BoardDetailsActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
                }else {
                    // The result map carries the parsed bean under the "boardDetails" key.
                    boardDetails = (BoardDetails) result.get("boardDetails");
                    init();
                }
            }
        });
    }

    public void init(){
        // The title is the English name followed by the character 版, so a board named Test shows
        // as Test版.
        boardNameTv.setText(boardDetails.getBoardEnName() + "版");
        boardEnNameTv.setText(boardDetails.getBoardEnName());
        boardChNameTv.setText(boardDetails.getBoardChName());
        boardTypeTv.setText(boardDetails.getBoardType());
        boardDistrictTv.setText(boardDetails.getBoardDistrict());
        boardPostLimitTv.setText(boardDetails.getBoardPostLimit());
        boardUploadLimit.setText(boardDetails.getBoardUploadLimit());
        boardFoundationTv.setText(boardDetails.getBoardFundation());

        // Only three master rows exist in the layout, so a board with more than three masters
        // shows the first three; rows past the master count are left as the layout defines them.
        for(int i=0;i<boardDetails.getBoardMaster().length && i<masterRl.size();i++){

            // Final so that the click listener created below can capture this row's name.
            final String name = boardDetails.getBoardMaster()[i];
            // A row becomes visible only when the board has a master for it.
            masterRl.get(i).setVisibility(View.VISIBLE);
            masterNameTvs.get(i).setText(name);
            // The head image URL is built from the master's name by DataUtils, and the image goes
            // into this row's ImageView.
            RequestFactory.makeNetworkImage(getApplicationContext(), masterHeadIvs.get(i),
                    DataUtils.getUserHeadUrlFromName(name), R.drawable.default_face, 0, false);
            masterHeadIvs.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BoardDetailsActivity.this, UserInfoActivity.class);
                    intent.putExtra("userName", name);
                    startActivity(intent);
                }
            });
        }
    }
}
