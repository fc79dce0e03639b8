package base;

/**
 * Tab ids of MainActivity; each gets its own fragment back stack in TabbedActivity.
 */
public class MainTabs {
    public static final String[] IDS = {"TrangChu", "DuyetTin", "ChatBox", "TongHopSoLieu", "DSKH", "CanChuyen",
            "KQXSMB", "CaiDat", "KyTuThayThe", "ChiTietSms", "DangKi", "SaoLuu"};
}
