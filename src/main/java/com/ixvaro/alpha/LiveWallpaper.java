package com.ixvaro.alpha;

import com.badlogic.gdx.c.a.b;
import com.badlogic.gdx.c.a.p;

public class LiveWallpaper extends p {

    @Override
    public void a() {
        super.a();
        b config = new b();

        config.j = false;

        config.h = false;

        // The package name's tail selects whether the scene is started.
        String thispkg = getPackageName();
        // Takes the package name from index 19 onward; a package name shorter than 19 characters
        // throws here.
        String thisfolder = thispkg.substring(19);
        if (thisfolder.equals("cflowers")) {
            this.a(new WallpaperScene(this), config);
        } else {
            // Any other tail hands a null scene to the base call, so no scene is started.
            this.a(null, config);
        }
    }
}
