package service;

import android.content.Context;

import welmelio.ads.sky.livewallpaper.service.BaoHetGioDeService;
import welmelio.ads.sky.livewallpaper.service.BaoHetGioLoService;
import welmelio.ads.sky.livewallpaper.service.CanChuyenTuDongService;
import welmelio.ads.sky.livewallpaper.service.CheckMaxNhanService;
import welmelio.ads.sky.livewallpaper.service.ChotCongNoService;

/**
 * Makes sure the background jobs run (closing-time notices, automatic transfer, over-limit check,
 * daily debt closing). Starting one that already runs only schedules it again.
 */
public class ServiceHelper {
    public static void start(Context context) {
        BaoHetGioDeService.start(context);
        BaoHetGioLoService.start(context);
        CanChuyenTuDongService.start(context);
        CheckMaxNhanService.start(context);
        ChotCongNoService.start(context);
    }
}
