package prilaren.com.pack.bean;

/** How an art style is rendered; Init until ArtStyle.getType has worked it out. */
public enum ArtType {
    Init, Model, Cartoon, Cartoon_1, Cartoon_2
}
