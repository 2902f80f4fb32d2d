// Stand-in for MPAndroidChart 2.1.x (not served by any registry): the legend; the stand-in draws none.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
