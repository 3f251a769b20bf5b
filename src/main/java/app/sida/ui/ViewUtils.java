/*
 * Gathers stateless static helpers: string joining for several argument shapes, builder helpers
 * that return everything the builder holds, and single-element iterators for the coroutine Android
 * dispatcher and exception pre-handler. It also holds switches over small 1-based int codes. The
 * code tables share one numbering: visibilityStateName names 1 to 4 as REMOVED, VISIBLE, GONE and
 * INVISIBLE, and applyVisibility carries out those same four states on a view. Several helpers end
 * only by throw null, which raises a NullPointerException, so callers never continue past them.
 */
package app.sida.ui;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.paths.BaseApplication;

import com.adivery.sdk.x2_2;
import com.adivery.sdk.z1_2;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.android.AndroidDispatcherFactory;
import kotlinx.coroutines.android.AndroidExceptionPreHandler;
import kotlinx.coroutines.internal.MainDispatcherFactory;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

public final class ViewUtils implements x2_2 {
   @Override
   public Object get() {
      return z1_2.l();
   }

   /**
    * Zero counts as a missing value: it raises a NullPointerException whose message names the
    * argument. Intrinsics sanitizes the trace before the throw.
    */
   public static void checkNotZero(int value, String name) {
      if (value == 0) {
         Intrinsics.checkNotNullParameter(null, name);
      }
   }

   /**
    * String + turns a null argument into the text "null". concatTwo instead passes first to the
    * StringBuilder constructor, which throws NullPointerException when first is null.
    */
   public static String concatStrings(String first, String second) {
      return first + second;
   }

   public static String concatTwo(String first, String second) {
      return (new StringBuilder(first)).append(second).toString();
   }

   public static String concatThree(String first, String second, String third) {
      return first + second + third;
   }

   public static String concatFour(String first, String second, String third, String fourth) {
      return first + second + third + fourth;
   }

   public static String concatThreeBuilder(String first, String second, String third) {
      return (new StringBuilder(first)).append(second).append(third).toString();
   }

   /**
    * append(Object) writes String.valueOf(fragment), so a null fragment adds "null" and any other
    * fragment adds its toString text.
    */
   public static String concatObject(String prefix, Fragment fragment, String suffix) {
      return (new StringBuilder(prefix)).append(fragment).append(suffix).toString();
   }

   public static String concatInt(String prefix, int number) {
      return (new StringBuilder(prefix)).append(number).toString();
   }

   public static String concatIntText(String prefix, int number, String suffix) {
      return (new StringBuilder(prefix)).append(number).append(suffix).toString();
   }

   public static StringBuilder newBuilder(String text) {
      return (new StringBuilder()).append(text);
   }

   public static StringBuilder newBuilderWith(String first, String second) {
      return (new StringBuilder()).append(first).append(second);
   }

   /**
    * Returns the whole builder contents, including anything already in it, and leaves builder
    * holding the result for further appends.
    */
   public static String appendTwo(StringBuilder builder, String first, String second) {
      builder.append(first);
      builder.append(second);
      return builder.toString();
   }

   public static String appendFour(StringBuilder builder, String first, String second, String third, String fourth) {
      builder.append(first);
      builder.append(second);
      builder.append(third);
      builder.append(fourth);
      return builder.toString();
   }

   public static String appendIntAndText(StringBuilder builder, int number, String text) {
      builder.append(number);
      builder.append(text);
      return builder.toString();
   }

   /**
    * Appends the resource string for resId and then text. saveMedia calls it with a fresh builder
    * and " " to get a label ending in a space.
    */
   public static String appendResourceText(int resId, StringBuilder builder, String text) {
      builder.append(BaseApplication.getStringOrEmpty(resId));
      builder.append(text);
      return builder.toString();
   }

   /**
    * Any failure while building the single AndroidDispatcherFactory entry is rethrown as
    * ServiceConfigurationError carrying the original message and cause, the same error type
    * java.util.ServiceLoader raises on provider failures.
    */
   public static Iterator iteratorOfProviders() {
      try {
         return Arrays.asList(new MainDispatcherFactory[]{new AndroidDispatcherFactory()}).iterator();
      } catch (Throwable error) {
         throw new ServiceConfigurationError(error.getMessage(), error);
      }
   }

   /**
    * Follows the same pattern as iteratorOfProviders, with one AndroidExceptionPreHandler as the
    * only element.
    */
   public static Iterator iteratorOfServices() {
      try {
         return Arrays.asList(new CoroutineExceptionHandler[]{new AndroidExceptionPreHandler()}).iterator();
      } catch (Throwable error) {
         throw new ServiceConfigurationError(error.getMessage(), error);
      }
   }

   /**
    * throw null raises a NullPointerException, so this never returns normally and target is never
    * read.
    */
   public static void rejectObject(Object target) {
      throw null;
   }

   /**
    * Ends the same way as rejectObject; none of the arguments are read.
    */
   public static void rejectWithInts(Object target, int first, int second, int third) {
      throw null;
   }

   /**
    * Ends the same way as rejectObject; none of the arguments are read.
    */
   public static void rejectClass(int first, int second, Class type) {
      throw null;
   }

   /**
    * Shifts value so that origin maps to zero, scales it, then adds offset: value 5, origin 2,
    * scale 3 and offset 1 give (5 - 2) * 3 + 1 = 10.
    */
   public static float scaleOffset(float value, float origin, float scale, float offset) {
      return (value - origin) * scale + offset;
   }

   /**
    * Codes 1 to 5 map to 0 to 4, so state 3 yields 2L. Any other code, including 0, ends in a
    * NullPointerException from throw null.
    */
   public static long mapStateToLong(int state) {
      if (state == 1) {
         return 0L;
      } else if (state == 2) {
         return 1L;
      } else if (state == 3) {
         return 2L;
      } else if (state == 4) {
         return 3L;
      } else if (state == 5) {
         return 4L;
      } else {
         throw null;
      }
   }

   // State 1 detaches the view from its parent; states 2 to 4 set VISIBLE, GONE or INVISIBLE.
   public static final void applyVisibility(int state, View view) {
      // State 0 is not accepted and raises NullPointerException via throw null.
      if (state == 0) {
         throw null;
      } else {
         ViewGroup group = null;
         // Subtracting one aligns case 0 with state 1, so state 3 reaches case 2 and sets GONE.
         // States above 4, or negative ones, match no case and leave the view unchanged.
         switch(state - 1) {
         case 0:
            ViewParent parent = view.getParent();
            // When the parent is not a ViewGroup, or there is no parent, group stays null and the
            // removal is skipped.
            if (parent instanceof ViewGroup) {
               group = (ViewGroup)parent;
            }

            if (group != null) {
               // The message is built and logged only when FragmentManager.isLoggingEnabled(2)
               // holds.
               if (FragmentManager.isLoggingEnabled(2)) {
                  Log.v("FragmentManager", "SpecialEffectsController: Removing view " + view + " from container " + group);
               }

               group.removeView(view);
            }
            return;
         case 1:
            if (FragmentManager.isLoggingEnabled(2)) {
               Log.v("FragmentManager", "SpecialEffectsController: Setting view " + view + " to VISIBLE");
            }

            view.setVisibility(View.VISIBLE);
            return;
         case 2:
            if (FragmentManager.isLoggingEnabled(2)) {
               Log.v("FragmentManager", "SpecialEffectsController: Setting view " + view + " to GONE");
            }

            view.setVisibility(View.GONE);
            return;
         case 3:
            if (FragmentManager.isLoggingEnabled(2)) {
               Log.v("FragmentManager", "SpecialEffectsController: Setting view " + view + " to INVISIBLE");
            }

            view.setVisibility(View.INVISIBLE);
         // Case 3 falls through into the empty default, which ends the method just as a return
         // would.
         default:
         }
      }
   }

   /**
    * Codes outside 1 to 3 give the four-character text "null", not a null reference.
    */
   public static String operationStateName(int state) {
      if (state == 1) {
         return "NONE";
      } else if (state == 2) {
         return "ADDING";
      } else {
         return state == 3 ? "REMOVING" : "null";
      }
   }

   /**
    * Codes 1 to 8 name the types in order, from UNKNOWN up to BASELINE; any other code gives the
    * text "null".
    */
   public static String constraintTypeName(int type) {
      if (type == 1) {
         return "UNKNOWN";
      } else if (type == 2) {
         return "HORIZONTAL_DIMENSION";
      } else if (type == 3) {
         return "VERTICAL_DIMENSION";
      } else if (type == 4) {
         return "LEFT";
      } else if (type == 5) {
         return "RIGHT";
      } else if (type == 6) {
         return "TOP";
      } else if (type == 7) {
         return "BOTTOM";
      } else {
         return type == 8 ? "BASELINE" : "null";
      }
   }

   /**
    * The numbering matches applyVisibility, where 1 is REMOVED, the state that detaches a view;
    * unmapped codes give the text "null".
    */
   public static String visibilityStateName(int state) {
      if (state == 1) {
         return "REMOVED";
      } else if (state == 2) {
         return "VISIBLE";
      } else if (state == 3) {
         return "GONE";
      } else {
         return state == 4 ? "INVISIBLE" : "null";
      }
   }
}
