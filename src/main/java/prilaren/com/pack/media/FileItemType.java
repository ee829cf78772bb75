package prilaren.com.pack.media;

/**
 * What a gallery cell shows: a photo or audio file, a demo or tutorial picture, or one of the
 * action icons at the start of the grid.
 */
public enum FileItemType {
    IMAGE, AUDIO, PICTURE_DEMO, PICTURE_INTERACTIVE, ICON_CAMERA, ICON_CANVAS, ICON_PHOTO_COLLAGE, ICON_FREE_PHOTOS
}
