package unbalance;

/**
 * Menu screen for readings 6 and 7. APPDATA holds no menu data of its own for them, so it is the
 * single-person menu.
 */
public class SelectMenuMotedo extends SelectMenuOne {}
