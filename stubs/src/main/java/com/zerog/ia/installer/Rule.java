// Stand-in for the installer host's class com.zerog.ia.installer.Rule, which no Maven registry
// serves.
package com.zerog.ia.installer;

import com.zerog.ia.script.ScriptObject;

public class Rule extends ScriptObject {
}
