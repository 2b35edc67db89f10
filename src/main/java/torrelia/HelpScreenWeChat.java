/*
 * Shows the WeChat connection steps on the shared help page layout, with a connect button that is
 * visible only when a listener was given. A tap on that button hands control back through the
 * listener's connectToWeChat, which HelpScreenFragment passes through when it opens the page.
 */
package torrelia;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evvario.ihp.R;

/**
 * The WeChat guide page. Its connect button is shown only when a selection listener is given.
 */
public class HelpScreenWeChat extends Fragment {

    /**
     * Null hides the connect button; the no-argument constructor leaves it null.
     */
    public OnWeChatSelection onWeChatSelection;

    public HelpScreenWeChat() {
    }

    public HelpScreenWeChat(OnWeChatSelection onWeChatSelection) {
        this.onWeChatSelection = onWeChatSelection;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.help_screen_page, container, false);
        ((TextView) view.findViewById(R.id.tv_help_text)).setText(R.string.help_wechat_steps);
        Button btnConnect = view.findViewById(R.id.btn_connect);
        btnConnect.setVisibility(onWeChatSelection != null ? View.VISIBLE : View.GONE);
        // The listener is reached only through this button, and the button is gone whenever the
        // listener is null.
        btnConnect.setOnClickListener(v -> onWeChatSelection.connectToWeChat());
        return view;
    }

    public interface OnWeChatSelection {
        void connectToWeChat();
    }
}
