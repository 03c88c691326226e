/**
 * Mutable data holder with package-private fields and no methods; every field starts at false or
 * zero.
 */
public class XY
  {
  boolean active;
  int x,y,sx,sy,alt;
  double angle;
  int dist,speed,score,lives,carry,saved;
  int xdir;
  }
