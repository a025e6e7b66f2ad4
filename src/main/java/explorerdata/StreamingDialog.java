package explorerdata;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.GalriRo.R;

import playlistdata.PlaylistItem;
import playlistdata.PlaylistStore;

/**
 * Asks for a stream address and adds it to the stored playlist. An empty address is refused with
 * a message and the dialog stays open.
 */
public class StreamingDialog extends Dialog {

    public StreamingDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.streaming_dialog);

        EditText addressText = findViewById(R.id.streaming_address);
        findViewById(R.id.streaming_okbtn).setOnClickListener(view -> {
            String address = addressText.getText().toString().trim();
            if (address.isEmpty()) {
                Toast.makeText(getContext(), "주소를 입력해주세요", Toast.LENGTH_SHORT).show();
                return;
            }
            PlaylistStore store = PlaylistStore.getInstance(getContext());
            store.getPlaylist().add(new PlaylistItem(address, address));
            store.save();
            Toast.makeText(getContext(), "플레이리스트에 추가되었습니다", Toast.LENGTH_SHORT).show();
            dismiss();
        });
    }
}
