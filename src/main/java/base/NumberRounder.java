package base;

/**
 * Tab ids of MainActivity; each gets its own fragment back stack in TabbedActivity.
 */
public class NumberRounder {
    public static final String[] DEFAULT = {"TrangChu", "DuyetTin", "ChatBox", "TongHopSoLieu", "DSKH", "CanChuyen",
            "KQXSMB", "CaiDat", "KyTuThayThe", "ChiTietSms", "DangKi", "SaoLuu"};
}
