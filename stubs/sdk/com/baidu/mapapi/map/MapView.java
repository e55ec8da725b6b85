// Stand-in for com.baidu.mapapi.map.MapView (Baidu map SDK, not served): no map tiles here; it draws a
// plain grid around the map's centre and each marker's icon at its place (0.01 degree = 100 px).
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
    private final BaiduMap map = new BaiduMap(this);
    private final Paint grid = new Paint();

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        grid.setColor(Color.rgb(200, 210, 220));
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onDestroy() {
        map.getMarkers().clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(map.getMapType() == BaiduMap.MAP_TYPE_NORMAL ? Color.rgb(240, 238, 230) : Color.rgb(60, 80, 60));
        for (int x = 0; x < getWidth(); x += 100) canvas.drawLine(x, 0, x, getHeight(), grid);
        for (int y = 0; y < getHeight(); y += 100) canvas.drawLine(0, y, getWidth(), y, grid);
        if (map.getMapStatus().target == null) return;
        for (MarkerOptions marker : map.getMarkers()) {
            if (marker.position == null || marker.icon == null) continue;
            // The scale here is fixed and linear, with no zoom or Mercator projection as in the
            // SDK: a marker 0.005 degrees east of the centre lands 50 px right of the middle.
            float x = getWidth() / 2f + (float) ((marker.position.longitude - map.getMapStatus().target.longitude) * 10000);
            float y = getHeight() / 2f - (float) ((marker.position.latitude - map.getMapStatus().target.latitude) * 10000);
            Drawable icon = getContext().getDrawable(marker.icon.resId);
            int w = icon.getIntrinsicWidth(), h = icon.getIntrinsicHeight();
            icon.setBounds((int) x - w / 2, (int) y - h, (int) x + w / 2, (int) y);
            icon.draw(canvas);
        }
    }
}
