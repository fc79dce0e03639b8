package app.sms;

import app.keys.CongNoKeys;
import app.keys.DataKeys;
import app.keys.RecordKeys;

/**
 * Tables of the "lua24h" database. tableKeys[i] holds the columns of tables[i], all TEXT, its key
 * column first. Later columns come through DbHelper.addColumn in DbSupport.initDatabase.
 */
public class DbSchema {
    public static final int dbVersion = 1;
    public static final String[] tables = {"Contact", "Message", "ChatBox", "ChotCongNoWorker", "DoanhThus",
            "KetQuaXoSo", "VangLai", "KyTuThayThe", "VuotMax"};
    public static final String[][] tableKeys = {
            {"id", "name", "phone_number", "nguon", "typeSms", "updated", "kieuTraLoi", "traLai",
                    "kieuChuyenDiTinDen", "idTuDongChuyen", "nameTuDongChuyen", "phanTramChuyenDi", "phanTich",
                    "deDanh", "deAn", "loDanh", "loAn", "baCangDanh", "baCangAn", "apBaCangAn", "giaiNhatDanh",
                    "giaiNhatAn", "cangGiuaDanh", "cangGiuaAn", "xienDanh2", "xienAn2", "xienDanh3", "xienAn3",
                    "xienDanh4", "xienAn4", "banGoi", "goiBan", "coPhanDe", "coPhanLo", "coPhanXien",
                    "coPhanBaCang", "coPhanStatus", "maxDe", "maxLo", "maxXien", "maxBacang", "maxNhayLo",
                    "maxNhanStatus", "kieuBaoCongNo", "chuyenDe78", "loNghin", "deDiem", "tuDongBao"},
            {"id", "uid", "type", "value", "name", "phone_number", "date", "hour", "time", "enable", "processed",
                    "sms_processed", "data_processed", "is_tintrong"},
            {"id", "name", "type", "type_sms", "value", "time", "added"},
            {CongNoKeys.keyId, CongNoKeys.keyUidWorker, CongNoKeys.keyDate, CongNoKeys.keyTime,
                    CongNoKeys.keyPhatSinh, CongNoKeys.keyThuChi, CongNoKeys.keyTheAo, CongNoKeys.keyDauKi,
                    CongNoKeys.keyCuoiKi, CongNoKeys.keyChot},
            {"id", "uid", "date", "time", "de", "lo", "xien", "bacang"},
            {"date", "de", "lo", "lodau", "bacang", "dauDb", "daunhat", "ditnhat", "canggiua", "data"},
            {"id", "name", "phoneNumber", "date", "time", "added", "value"},
            {RecordKeys.keyId, RecordKeys.keyType, RecordKeys.keySymbol, RecordKeys.keyValue},
            {DataKeys.keyId}
    };
}
