/*
 * Static helpers that classify GDiversion lists and summarise them. Diversions with isActive set
 * count as active and all others as future. Both groups are sorted ascending by algorithm start
 * time. On top of that split, the chaining helpers decide which future diversions run straight on
 * from the active ones, and getDiversionStatus condenses everything into one DiversionStatus for
 * display.
 */
package se.talrimex.one.gson;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import se.talrimex.one.R;
import se.talrimex.one.model.structs.DiversionStatus;
import se.talrimex.one.utils.time.TimeFormatter;

public class Utils {
  /**
   * Returns the active diversion with the earliest algorithm start, or null when none is active.
   */
  public static GDiversion getActiveDiversion(ArrayList<GDiversion> list) {
    ArrayList<GDiversion> lst = getActiveDiversions(list);
    if (lst.size() > 0) {
      return lst.get(0);
    }
    return null;
  }

  public static ArrayList<GDiversion> getActiveDiversions(ArrayList<GDiversion> list) {
    ArrayList<GDiversion> active = new ArrayList<GDiversion>();
    // A null input gives an empty list rather than null, so callers can iterate the result
    // directly.
    if (list != null) {
      for (GDiversion d : list) {
        if (d.isActive) {
          active.add(d);
        }
      }
    }
    Collections.sort(active, new Comparator<GDiversion>() {
      @Override
      public int compare(GDiversion lhs, GDiversion rhs) {
        return Long.valueOf(lhs.getAlgorithmStartTime()).compareTo(Long.valueOf(rhs.getAlgorithmStartTime()));
      }
    });
    return active;
  }

  /**
   * Builds the chain that shapes the current status. lastEnd starts at the latest end among the
   * active diversions. Each future diversion, taken in start order, is added if its start time is
   * before lastEnd, and it may push lastEnd further. Example: active until 10:00; future A
   * 09:30–11:00 joins and moves lastEnd to 11:00; B 10:30–12:00 joins; C 13:00–14:00 does not.
   * With no active diversions the result is empty.
   */
  public static ArrayList<GDiversion> getStatusInfluencingDiversions(ArrayList<GDiversion> list) {
    ArrayList<GDiversion> active = Utils.getActiveDiversions(list);
    ArrayList<GDiversion> future = Utils.getFutureDiversions(list);
    long lastEnd = 0;
    ArrayList<GDiversion> ret = new ArrayList<GDiversion>();
    if ((active != null) && (active.size() > 0)) {
      for (GDiversion d : active) {
        if (d.getAlgorithmEndTime() > lastEnd) {
          lastEnd = d.getAlgorithmEndTime();
        }
      }
      ret.addAll(active);
      if ((future != null) && (future.size() > 0)) {
        for (GDiversion d : future) {
          // The test uses getStartTime, while the list was sorted by getAlgorithmStartTime.
          if (d.getStartTime() < lastEnd) {
            ret.add(d);
            if (d.getAlgorithmEndTime() > lastEnd) {
              lastEnd = d.getAlgorithmEndTime();
            }
          }
        }
      }
    }
    return ret;
  }

  /**
   * The complement of getStatusInfluencingDiversions within the future list. It walks the same
   * chain but keeps only the diversions that start at or after lastEnd. With no active diversions,
   * every future diversion is returned.
   */
  public static ArrayList<GDiversion> getNonInfluencingDiversions(ArrayList<GDiversion> list) {
    ArrayList<GDiversion> active = Utils.getActiveDiversions(list);
    ArrayList<GDiversion> future = Utils.getFutureDiversions(list);
    long lastEnd = 0;
    ArrayList<GDiversion> ret = new ArrayList<GDiversion>();

    if ((active != null) && (active.size() > 0)) {
      for (GDiversion d : active) {
        if (d.getAlgorithmEndTime() > lastEnd) {
          lastEnd = d.getAlgorithmEndTime();
        }
      }
      if ((future != null) && (future.size() > 0)) {
        for (GDiversion d : future) {
          if (d.getStartTime() < lastEnd) {
            if (d.getAlgorithmEndTime() > lastEnd) {
              lastEnd = d.getAlgorithmEndTime(); //Make sure that the algorithm knows where to cut
            }
          } else {
            ret.add(d); //If it is adding because all is already done then nothing else can add anything.
          }
        }
      }
      future = ret;
    }
    return future;
  }

  public static ArrayList<GDiversion> getFutureDiversions(ArrayList<GDiversion> list) {
    ArrayList<GDiversion> active = new ArrayList<GDiversion>();
    if (list != null) {
      for (GDiversion d : list) {
        if ( ! d.isActive) {
          active.add(d);
        }
      }
    }
    Collections.sort(active, new Comparator<GDiversion>() {

      @Override
      public int compare(GDiversion lhs, GDiversion rhs) {
        return Long.valueOf(lhs.getAlgorithmStartTime()).compareTo(Long.valueOf(rhs.getAlgorithmStartTime()));
      }

    });
    return active;
  }

  /**
   * Returns null when ctx is null or nothing is active. One active diversion gives its own reason,
   * end and destination. Several give the busy text, with the end and destination taken from
   * whichever one ends last.
   */
  public static DiversionStatus getDiversionStatus(Context ctx, ArrayList<GDiversion> diversions) {
    ArrayList<GDiversion> activeDiversions = getActiveDiversions(diversions);
    DiversionStatus ds = null;
    if ((ctx != null) && (activeDiversions.size() != 0)) {
      if (activeDiversions.size() == 1) {
        ds = new DiversionStatus();
        GDiversion d = activeDiversions.get(0);
        ds.reason = d.reason.label;
        ds.endTime = d.getAlgorithmEndTime();
        ds.divertTo = d.destination.label;
      } else {
        ds = new DiversionStatus();
        ds.reason = ctx.getString(R.string.status_busy);
        for (GDiversion d : activeDiversions) {
          if (d.getAlgorithmEndTime() > ds.endTime) {
            ds.endTime = d.getAlgorithmEndTime();
            ds.divertTo = d.destination.label;
          }
        }
      }
    }
    if (ds != null) {
      // A second pass over the active and then the future diversions, each in start order: every
      // other diversion that starts at or before the current end extends that end if it finishes
      // later and switches the reason to busy. The comparison d != active is by identity.
      GDiversion active = Utils.getActiveDiversion(diversions);
      if ((active != null) && (diversions != null)) {
        ArrayList<GDiversion> ordered = new ArrayList<GDiversion>(activeDiversions);
        ordered.addAll(getFutureDiversions(diversions));
        for (GDiversion d : ordered) {
          if ((d != active) && (d.getAlgorithmStartTime() <= ds.endTime)) {
            if (ds.endTime < d.getAlgorithmEndTime()) {
              ds.endTime = d.getAlgorithmEndTime();
            }
            ds.reason = ctx.getString(R.string.status_busy);
          }
        }
      }
    }
    if (ds != null) {
      // Formatted once, from the final end time after all extensions.
      ds.endTimeString = TimeFormatter.toEndTime(ctx, ds.endTime);
    }
    return ds;
  }
}
