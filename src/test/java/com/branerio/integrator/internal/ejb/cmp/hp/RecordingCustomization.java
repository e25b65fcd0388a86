package com.branerio.integrator.internal.ejb.cmp.hp;

import com.branerio.integrator.ejb.cmp.DeploymentCustomization;
import com.branerio.integrator.publicinterface.Session;

import java.util.List;
import java.util.Vector;

/** Test only: records the hooks it runs, by session name; the after hook throws when failAfter is set. */
public class RecordingCustomization implements DeploymentCustomization {
  public static List calls = new Vector();
  public static boolean failAfter;

  public String beforeLoginCustomization(Session session) {
    calls.add("before " + session.getName());
    return null;
  }

  public String afterLoginCustomization(Session session) throws Exception {
    calls.add("after " + session.getName());
    if (failAfter) throw new Exception("refused");
    return null;
  }
}
