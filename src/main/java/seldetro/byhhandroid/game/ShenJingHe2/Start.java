/*
 * An activity whose only work is to inflate the game_shenjinghe2 layout as its screen.
 */
package seldetro.byhhandroid.game.ShenJingHe2;

import android.app.Activity;
import android.os.Bundle;

import seldetro.byhhandroid.R;

public class Start extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_shenjinghe2);
    }
}
