/*
 * A TableLayout subclass that adds nothing beyond passing the XML inflation constructor to its
 * parent.
 */
package welmelio.ads.sky.livewallpaper.QKSMS.ui.view.colorpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TableLayout;

public class ColorPickerPalette extends TableLayout
{
	public ColorPickerPalette(Context context, android.util.AttributeSet attributeset)
	{
		super(context, attributeset);
	}
}
