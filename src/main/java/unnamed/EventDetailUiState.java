package unnamed;

import com.renteto.app.data.models.ChatPagination;
import com.renteto.app.data.models.Event;

import java.util.List;

/**
 * Immutable screen state. Statistics is accepted but never stored, so it always acts as null.
 */
public final class EventDetailUiState {


    public final boolean isLoading;
    public final Event event;
    public final List sourceMessages;

    public final List chatHistory;
    public final ChatPagination chatPagination;
    public final String inputText;
    public final boolean isChatLoading;
    public final boolean isLoadingHistory;
    public final String error;

    public final boolean isRecording;
    public final float recordingVolume;
    public final String voiceTranscribedText;
    public final boolean isWaitingForFinalResult;
    public final boolean isEditingEvent;

    /**
     * The statistics argument is dropped. The two lists and both strings must be non-null.
     */
    public EventDetailUiState(boolean isLoading, Event event, List sourceMessages, EventStatistics statistics, List chatHistory, ChatPagination chatPagination, String inputText, boolean isChatLoading, boolean isLoadingHistory, String error, boolean isRecording, float recordingVolume, String voiceTranscribedText, boolean isWaitingForFinalResult, boolean isEditingEvent) {
        Intrinsics.i(sourceMessages, "sourceMessages");
        Intrinsics.i(chatHistory, "chatHistory");
        Intrinsics.i(inputText, "inputText");
        Intrinsics.i(voiceTranscribedText, "voiceTranscribedText");
        this.isLoading = isLoading;
        this.event = event;
        this.sourceMessages = sourceMessages;

        this.chatHistory = chatHistory;
        this.chatPagination = chatPagination;
        this.inputText = inputText;
        this.isChatLoading = isChatLoading;
        this.isLoadingHistory = isLoadingHistory;
        this.error = error;
        this.isRecording = isRecording;
        this.recordingVolume = recordingVolume;
        this.voiceTranscribedText = voiceTranscribedText;
        this.isWaitingForFinalResult = isWaitingForFinalResult;
        this.isEditingEvent = isEditingEvent;
    }

    // Each bit of mask selects the current value instead of the given argument.
    public static EventDetailUiState copy$default(EventDetailUiState state, boolean isLoading, Event event, List sourceMessages, EventStatistics statistics, List chatHistory, ChatPagination chatPagination, String inputText, boolean isChatLoading, boolean isLoadingHistory, String error, boolean isRecording, float recordingVolume, String voiceTranscribedText, boolean isWaitingForFinalResult, boolean isEditingEvent, int mask, Object marker) {
        // For example, mask 0x41 keeps the current isLoading and inputText and takes every other
        // argument.
        boolean newIsLoading = (mask & 1) != 0 ? state.isLoading : isLoading;
        Event newEvent = (mask & 2) != 0 ? state.event : event;
        List newSourceMessages = (mask & 4) != 0 ? state.sourceMessages : sourceMessages;
        // No statistics field exists, so bit 8 gives null. Either way the constructor discards the
        // value.
        EventStatistics newStatistics = (mask & 8) != 0 ? null : statistics;
        return state.copy(newIsLoading, newEvent, newSourceMessages, newStatistics, (mask & 0x10) != 0 ? state.chatHistory : chatHistory, (mask & 0x20) != 0 ? state.chatPagination : chatPagination,
                (mask & 0x40) != 0 ? state.inputText : inputText, (mask & 0x80) != 0 ? state.isChatLoading : isChatLoading, (mask & 0x100) != 0 ? state.isLoadingHistory : isLoadingHistory,
                (mask & 0x200) != 0 ? state.error : error, (mask & 0x400) != 0 ? state.isRecording : isRecording, (mask & 0x800) != 0 ? state.recordingVolume : recordingVolume,
                (mask & 0x1000) != 0 ? state.voiceTranscribedText : voiceTranscribedText, (mask & 0x2000) != 0 ? state.isWaitingForFinalResult : isWaitingForFinalResult, (mask & 0x4000) != 0 ? state.isEditingEvent : isEditingEvent);
    }

    /**
     * Repeats the non-null checks so a copy cannot hold null lists or strings.
     */
    public final EventDetailUiState copy(boolean isLoading, Event event, List sourceMessages, EventStatistics statistics, List chatHistory, ChatPagination chatPagination, String inputText, boolean isChatLoading, boolean isLoadingHistory, String error, boolean isRecording, float recordingVolume, String voiceTranscribedText, boolean isWaitingForFinalResult, boolean isEditingEvent) {
        Intrinsics.i(sourceMessages, "sourceMessages");
        Intrinsics.i(chatHistory, "chatHistory");
        Intrinsics.i(inputText, "inputText");
        Intrinsics.i(voiceTranscribedText, "voiceTranscribedText");
        return new EventDetailUiState(isLoading, event, sourceMessages, statistics, chatHistory, chatPagination, inputText, isChatLoading, isLoadingHistory, error, isRecording, recordingVolume, voiceTranscribedText, isWaitingForFinalResult, isEditingEvent);
    }

    public final List getChatHistory() {
        return this.chatHistory;
    }

    public final ChatPagination getChatPagination() {
        return this.chatPagination;
    }

    public final String getError() {
        return this.error;
    }

    public final Event getEvent() {
        return this.event;
    }

    public final String getInputText() {
        return this.inputText;
    }

    public final float getRecordingVolume() {
        return this.recordingVolume;
    }

    public final String getVoiceTranscribedText() {
        return this.voiceTranscribedText;
    }

    public final boolean isEditingEvent() {
        return this.isEditingEvent;
    }

    public final boolean isChatLoading() {
        return this.isChatLoading;
    }

    public final boolean isLoading() {
        return this.isLoading;
    }

    public final boolean isLoadingHistory() {
        return this.isLoadingHistory;
    }

    public final boolean isRecording() {
        return this.isRecording;
    }

    public final boolean isWaitingForFinalResult() {
        return this.isWaitingForFinalResult;
    }

    @Override
    public String toString() {
        // Statistics always prints as null, matching the missing field.
        return "EventDetailUiState(isLoading=" + this.isLoading + ", event=" + this.event + ", sourceMessages=" + this.sourceMessages + ", statistics=" + ((Object) null) + ", chatHistory=" + this.chatHistory + ", chatPagination=" + this.chatPagination + ", inputText=" + this.inputText + ", isChatLoading=" + this.isChatLoading + ", isLoadingHistory=" + this.isLoadingHistory + ", error=" + this.error + ", isRecording=" + this.isRecording + ", recordingVolume=" + this.recordingVolume + ", voiceTranscribedText=" + this.voiceTranscribedText + ", isWaitingForFinalResult=" + this.isWaitingForFinalResult + ", isEditingEvent=" + this.isEditingEvent + ")";
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof EventDetailUiState)) {
            return false;
        }
        EventDetailUiState eventDetailUiState = (EventDetailUiState) other;
        if (this.isLoading != eventDetailUiState.isLoading) {
            return false;
        }
        if (!Intrinsics.d(this.event, eventDetailUiState.event)) {
            return false;
        }
        if (!Intrinsics.d(this.sourceMessages, eventDetailUiState.sourceMessages)) {
            return false;
        }
        // Comparing null to null always passes, so statistics never makes two states unequal.
        if (!Intrinsics.d((Object) null, (Object) null) || !Intrinsics.d(this.chatHistory, eventDetailUiState.chatHistory) || !Intrinsics.d(this.chatPagination, eventDetailUiState.chatPagination)) {
            return false;
        }
        if (!Intrinsics.d(this.inputText, eventDetailUiState.inputText)) {
            return false;
        }
        if (this.isChatLoading != eventDetailUiState.isChatLoading || this.isLoadingHistory != eventDetailUiState.isLoadingHistory || !Intrinsics.d(this.error, eventDetailUiState.error) || this.isRecording != eventDetailUiState.isRecording) {
            return false;
        }
        // Float.compare makes NaN equal to NaN and keeps 0.0 apart from -0.0, in line with
        // Float.hashCode.
        if (Float.compare(this.recordingVolume, eventDetailUiState.recordingVolume) != 0) {
            return false;
        }
        if (!Intrinsics.d(this.voiceTranscribedText, eventDetailUiState.voiceTranscribedText)) {
            return false;
        }
        if (this.isWaitingForFinalResult != eventDetailUiState.isWaitingForFinalResult) {
            return false;
        }
        return this.isEditingEvent == eventDetailUiState.isEditingEvent;
    }

    @Override
    public int hashCode() {
        // Each field is folded in with multiplier 31. Overflow wraps silently, which is harmless
        // for a hash.
        int result = (this.isLoading ? 1 : 0) * 31;
        // The always-null statistics slot contributes 0, hence the factor 961.
        result = (((result + (this.event == null ? 0 : this.event.hashCode())) * 31 + this.sourceMessages.hashCode()) * 961 + this.chatHistory.hashCode()) * 31;
        // Nullable fields add 0 when null, matching the null-tolerant checks in equals.
        result = ((result + (this.chatPagination == null ? 0 : this.chatPagination.hashCode())) * 31 + this.inputText.hashCode()) * 31;
        result = (result + (this.isChatLoading ? 1 : 0)) * 31;
        result = (result + (this.isLoadingHistory ? 1 : 0)) * 31;
        result = (result + (this.error != null ? this.error.hashCode() : 0)) * 31;
        result = (((result + (this.isRecording ? 1 : 0)) * 31 + Float.hashCode(this.recordingVolume)) * 31 + this.voiceTranscribedText.hashCode()) * 31;
        result = (result + (this.isWaitingForFinalResult ? 1 : 0)) * 31;
        return result + (this.isEditingEvent ? 1 : 0);
    }

    // Each bit of mask replaces the matching argument with its default value.
    public EventDetailUiState(boolean isLoading, Event event, List sourceMessages, EventStatistics statistics, List chatHistory, ChatPagination chatPagination, String inputText, boolean isChatLoading,
            boolean isLoadingHistory, String error, boolean isRecording, float recordingVolume, String voiceTranscribedText, boolean isWaitingForFinalResult, boolean isEditingEvent, int mask, DefaultArgsMarker marker) {
        this((mask & 1) != 0 ? true : isLoading, (mask & 2) != 0 ? null : event, (mask & 4) != 0 ? CollectionUtils.emptyList() : sourceMessages,
                (mask & 8) != 0 ? null : statistics, (mask & 0x10) != 0 ? CollectionUtils.emptyList() : chatHistory, (mask & 0x20) != 0 ? null : chatPagination,
                (mask & 0x40) != 0 ? "" : inputText, (mask & 0x80) != 0 ? false : isChatLoading, (mask & 0x100) != 0 ? false : isLoadingHistory,
                (mask & 0x200) == 0 ? error : null, (mask & 0x400) != 0 ? false : isRecording, (mask & 0x800) != 0 ? 0.0F : recordingVolume,
                (mask & 0x1000) == 0 ? voiceTranscribedText : "", (mask & 0x2000) != 0 ? false : isWaitingForFinalResult, (mask & 0x4000) == 0 ? isEditingEvent : false);
    }
}
