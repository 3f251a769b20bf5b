/*
 * Handles taps on the items of a connecting question, pairing items whose tags contain "C" with
 * items whose tags contain "J". The first tap dims an item and stores it in the fragment's
 * selectedView. Tapping the same item again undoes that. Tapping a different item edits the
 * fragment's connections map, which is keyed by the "C" tag with the "J" tag as value. After an
 * edit the selection is cleared, drawLines redraws the links, and the tapped item returns to full
 * opacity 150 ms later.
 */
package app.question;

import android.view.View;

import app.paths.DeviceUtils;

public final class ChoiceClickListener implements View.OnClickListener {

        /**
         * The item task whose outer fragment holds the selection and the connections shared by all
         * items of one question.
         */
        public final QuestionFragments.ConnectingTakeFragment.ConnectItemTask holder;

        public ChoiceClickListener(QuestionFragments.ConnectingTakeFragment.ConnectItemTask holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View view) {

            // Both selectedView and connections live on this fragment, so every item of the
            // question reads and writes the same selection.
            QuestionFragments.ConnectingTakeFragment fragmentWrapper = holder.outer;

            view.setAlpha(0.4f);

            if(fragmentWrapper.selectedView == null) {
                fragmentWrapper.selectedView = view;
            }

            else {

                // A second tap on the selected item cancels the selection.
                if(view.equals(fragmentWrapper.selectedView)) {
                    view.setAlpha(1f);
                    fragmentWrapper.selectedView = null;
                }

                else {

                    // The earlier item is undimmed; the tapped one stays dimmed until the delayed
                    // runnable at the end resets it.
                    fragmentWrapper.selectedView.setAlpha(1f);
                    view.setAlpha(0.4f);

                    // For a mixed pair this puts the "C" item in left whichever one was tapped
                    // first, so itemKey is the "C" tag and itemValue the "J" tag.
                    View left = (fragmentWrapper.selectedView.getTag().toString().contains("J")) ? view : fragmentWrapper.selectedView;
                    View right = (fragmentWrapper.selectedView.getTag().toString().contains("J")) ? fragmentWrapper.selectedView : view;

                    String itemKey = left.getTag().toString();
                    String itemValue = right.getTag().toString();

                    // Two "C" items: their partners are swapped, or a single partner is moved,
                    // e.g. {C1→J2} then tapping C1 and C3 gives {C3→J2}. If neither is linked,
                    // the selection moves to the tapped item and nothing is redrawn.
                    if(itemKey.contains("C") && itemValue.contains("C")) {

                        boolean keyExists = fragmentWrapper.connections.containsKey(itemKey);
                        boolean valueExists = fragmentWrapper.connections.containsKey(itemValue);

                        if(!keyExists && !valueExists) {
                            fragmentWrapper.selectedView = view;
                            return;
                        }

                        String dataKey = null;
                        String dataValue = null;

                        if(fragmentWrapper.connections.containsKey(itemKey)) {
                            dataKey = fragmentWrapper.connections.get(itemKey);
                        }

                        if(fragmentWrapper.connections.containsKey(itemValue)) {
                            dataValue = fragmentWrapper.connections.get(itemValue);
                        }

                        if(dataKey != null && dataValue != null) {
                            fragmentWrapper.connections.put(itemKey, dataValue);
                            fragmentWrapper.connections.put(itemValue, dataKey);
                        }

                        else if(dataKey != null) {
                            fragmentWrapper.connections.put(itemValue, dataKey);
                            fragmentWrapper.connections.remove(itemKey);
                        }

                        else if(dataValue != null) {
                            fragmentWrapper.connections.put(itemKey, dataValue);
                            fragmentWrapper.connections.remove(itemValue);
                        }
                    }

                    else if(itemKey.contains("J") && itemValue.contains("J")) {

                        // Each "J" is looked up to the "C" linked to it; findKeyByValue gives null
                        // for a "J" with no link.
                        String dataKey = fragmentWrapper.findKeyByValue(itemKey);
                        String dataValue = fragmentWrapper.findKeyByValue(itemValue);

                        // With neither "J" linked there is nothing to swap, so the tapped item
                        // becomes the new selection and nothing is redrawn.
                        if(dataKey == null && dataValue == null) {
                            fragmentWrapper.selectedView = view;
                            return;
                        }

                        // With both "J" items linked, their "C" partners are swapped. With one
                        // linked, it moves: for {C1→J2}, selecting J2 and then tapping J4 gives
                        // itemKey J4, itemValue J2 and dataValue C1, so C1 is re-pointed to J4.
                        if(dataKey != null && dataValue != null) {
                            fragmentWrapper.connections.put(dataKey, itemValue);
                            fragmentWrapper.connections.put(dataValue, itemKey);
                        }

                        else if(dataKey != null) {
                            fragmentWrapper.connections.put(dataKey, itemValue);
                        }

                        else if(dataValue != null) {
                            fragmentWrapper.connections.put(dataValue, itemKey);
                        }
                    }

                    else {

                        //Remove the existing line to this item
                        for (int index = 0; index <= fragmentWrapper.connections.size() - 1; index++) {
                            // Matching ignores case. The loop stops at the first match because
                            // removing an entry shifts the indexes. Together with the put below,
                            // this keeps each "J" linked to at most one "C", and the put also
                            // replaces the "C" item's old partner.
                            String dataKey = fragmentWrapper.connections.keyAt(index);
                            String dataVal = fragmentWrapper.connections.valueAt(index);

                            if (dataVal.equalsIgnoreCase(itemValue)) {
                                fragmentWrapper.connections.remove(dataKey);
                                break;
                            }
                        }

                        fragmentWrapper.connections.put(itemKey, itemValue);
                    }

                    // Every branch that edits connections reaches this point; the early returns
                    // above keep a selection and skip the redraw.
                    fragmentWrapper.selectedView = null;
                    fragmentWrapper.drawLines();

                    // The tapped item was dimmed at the top of onClick, so it flashes briefly
                    // before being shown at full opacity again.
                    DeviceUtils.mainHandler.postDelayed(new ShowViewAlphaRunnable(view), 150);
                }
            }
        }
    }
