package listener;

import java.util.ArrayList;

import app.model.ValuesRecord;

/**
 * Over-limit report of LotteryResults.sendResults: the summary text and the keys over the limit.
 */
public interface MaxCallback {
    void onResult(String summary, ArrayList<ValuesRecord> keys);
}
