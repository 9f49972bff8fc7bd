/*
 * Holds one package option: its name, description, size, per-package maximum and the names of
 * packages it conflicts with, plus a toString of "name - description".
 */
package gub.plugins.game.sfb.expendable;

import java.util.Vector;

public class PackageType {
 String name;
 String description;
 float size;
 int maxNumOfThisPackage;
 Vector conflictsWith;
 
 public PackageType(String name, String desc, float size, int maxNum, Vector vec) {
   this.name = name;
   
   description = desc;
   this.size = size;
   maxNumOfThisPackage = maxNum;
   
   conflictsWith = vec;
 }
 
 public String getName() {
   return(name);
 }
 
 public String getDescription() {
   return(description);
 }
 
 public float getSize() {
   return(size);
 }
 
 public int getMaxNumOfThisPackage() {
   return(maxNumOfThisPackage);
 }
 
 public Vector getConflictsWith() {
 	return(conflictsWith);
 }
 
 /**
  * A null conflict list means no conflicts; otherwise the name is matched against the stored
  * entries with contains.
  */
 public boolean conflictsWith(String packageName) {
 	if (conflictsWith == null) return(false);
 	
 	return(conflictsWith.contains(packageName));
 }
 
 public String toString() {
   return(name + " - " + description);
 }
}
