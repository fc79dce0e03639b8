package action;

/**
 * An item handled through app.sync.ItemCallback; Action is the callback it is created with.
 */
public class ActionFactory {
    public interface Action {
    }
}
