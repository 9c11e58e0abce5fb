/*
 * Abstract hook that maps an album name to the directory where that album's files are stored.
 */
package com.valvador.app.helpers;

import java.io.File;

public abstract class AlbumStorageDirFactory {
	public abstract File getAlbumStorageDir(String albumName);
}
