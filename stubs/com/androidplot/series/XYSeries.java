// Stand-in for Androidplot's XYSeries interface, which the served Androidplot releases keep in
// another package: only the members that TeslaXYSeries overrides.
package com.androidplot.series;

public interface XYSeries {
    String getTitle();

    int size();

    Number getX(int index);

    Number getY(int index);
}
