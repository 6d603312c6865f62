package unnamed;

import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * Segment of a buffered channel with SEGMENT_SIZE slots. Slot i keeps its element at cell 2i and
 * its state at cell 2i+1, so one atomic array covers both.
 */
public final class ChannelSegment extends SegmentNode {
    public final BufferedChannelCore channel;
    // Two cells per slot: the element at index * 2 and its state at index * 2 + 1.
    public final AtomicReferenceArray data;

    public ChannelSegment(long id, ChannelSegment prev, BufferedChannelCore channel, int pointers) {
        super(id, prev, pointers);
        this.channel = channel;
        this.data = new AtomicReferenceArray(ChannelSymbols.SEGMENT_SIZE * 2);
    }

    public final void setState(int index, Object state) {
        this.data.set((index * 2) + 1, state);
    }

    public final void storeElement(int index, Object element) {
        setElementLazy(index, element);
    }

    @Override
    public int getSlotCount() {
        return ChannelSymbols.SEGMENT_SIZE;
    }

    @Override
    public void onCancellation(int index, Throwable cause, ExecutionContext context) {
        int slotCount = ChannelSymbols.SEGMENT_SIZE;
        // Indices past the slot count belong to senders.
        boolean isSender = index >= slotCount;
        int slot = isSender ? index - slotCount : index;
        // The element is read before any cleanElement call, because it is still needed for
        // onUndeliveredElement afterwards.
        Object element = getElement(slot);
        while (true) {
            Object state = getState(slot);
            if ((state instanceof Waiter) || (state instanceof ExpandBufferWaiter)) {
                // A failed CAS means the state changed underneath, so the loop reads it again.
                if (casState(slot, state, isSender ? ChannelSymbols.interruptedSendState() : ChannelSymbols.interruptedReceiveState())) {
                    cleanElement(slot);
                    // Only a receiver cancellation reports to the channel. A sender only marks the
                    // slot cleaned.
                    onCancelledRequest(slot, !isSender);
                    if (isSender) {
                        OneArgFunction onUndelivered = getChannel().onUndeliveredElement;
                        if (onUndelivered != null) {
                            UndeliveredElementHandler.callOnUndelivered(onUndelivered, element, context);
                            return;
                        }
                        return;
                    }
                    return;
                }
            } else {
                if (state == ChannelSymbols.interruptedSendState()) {
                    cleanElement(slot);
                    if (isSender) {
                        OneArgFunction onUndelivered2 = getChannel().onUndeliveredElement;
                        if (onUndelivered2 != null) {
                            UndeliveredElementHandler.callOnUndelivered(onUndelivered2, element, context);
                            return;
                        }
                        return;
                    }
                    return;
                }
                if (state == ChannelSymbols.interruptedReceiveState()) {
                    cleanElement(slot);
                    if (isSender) {
                        OneArgFunction onUndelivered3 = getChannel().onUndeliveredElement;
                        if (onUndelivered3 != null) {
                            UndeliveredElementHandler.callOnUndelivered(onUndelivered3, element, context);
                            return;
                        }
                        return;
                    }
                    return;
                }
                // While a resuming state is present the loop spins and rereads until the resumer
                // finishes the slot.
                if (!(state == ChannelSymbols.resumingByReceiverState() ? true : state == ChannelSymbols.resumingByExpansionState())) {
                    if (state != ChannelSymbols.doneReceivingState() && state != ChannelSymbols.BUFFERED_STATE) {
                        if (state != ChannelSymbols.closedState()) {
                            throw new IllegalStateException(("unexpected state: " + state).toString());
                        }
                        return;
                    }
                    return;
                }
            }
        }
    }

    public final boolean casState(int index, Object expected, Object update) {
        return this.data.compareAndSet((index * 2) + 1, expected, update);
    }

    public final void cleanElement(int index) {
        setElementLazy(index, null);
    }

    public final Object getAndSetState(int index, Object update) {
        return this.data.getAndSet((index * 2) + 1, update);
    }

    public final BufferedChannelCore getChannel() {
        BufferedChannelCore channel = this.channel;
        Intrinsics.f(channel);
        return channel;
    }

    public final Object getElement(int index) {
        return this.data.get(index * 2);
    }

    public final Object getState(int index) {
        return this.data.get((index * 2) + 1);
    }

    public final void onCancelledRequest(int index, boolean receiver) {
        if (receiver) {
            // Global cell number, e.g. if SEGMENT_SIZE were 32, segment 3 slot 5 gives 3 * 32 + 5
            // = 101.
            getChannel().onReceiverCancelled(id * ChannelSymbols.SEGMENT_SIZE + index);
        }
        onSlotCleaned();
    }

    public final Object retrieveElement(int index) {
        Object element = getElement(index);
        cleanElement(index);
        return element;
    }

    public final void setElementLazy(int index, Object element) {
        // Ordered store without a full fence, also used by cleanElement to drop the reference.
        this.data.lazySet(index * 2, element);
    }
}
