package app.zalrotra;

import java.util.ArrayList;

import app.model.ValuesRecord;
import app.sms.DbSupport;

/**
 * "Tin Trống" tab of ApprovalFragment: today's messages marked empty (is_tintrong).
 */
public class EmptySmsFragment extends ProcessedSmsFragment {
    @Override
    protected ArrayList<ValuesRecord> getMessages() {
        return DbSupport.getTinTrongMessages(getActivity());
    }
}
