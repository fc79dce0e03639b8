package setup;

/**
 * Start-up hook called before the application instance is set; nothing needs it yet.
 */
public class AppInitializer {
    public static void initialize() {
    }
}
