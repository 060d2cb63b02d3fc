/*
 * A list of Frame items built from varargs. clone gives a new FrameList holding the same Frame
 * objects, not copies. partition takes a snapshot of the current items into a Partitioner, whose
 * four getters each collect one track position from every frame in frame order, skipping frames
 * where that track is null.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class FrameList extends ItemList<Frame> {

	public FrameList(Frame... items) {
		addAll(Arrays.asList(items));
	}

	public static FrameList create() {
		return new FrameList();
	}

	@Override
	public ItemList<Frame> clone() {
		final FrameList list = create();
		list.addAll(getItems());
		return list;
	}

	public Partitioner partition() {
		return new Partitioner(getItems());
	}

	public static final class Partitioner {

		/**
		 * Filled once in the constructor, so frames added to the FrameList afterwards are not
		 * seen.
		 */
		public final List<Frame> frames = new ArrayList<>();

		public Partitioner(List<Frame> frames) {
			for(final Frame frame : frames) this.frames.add(frame);
		}

		public List<Track> getFirstTracks() {
			// Three frames where the second has no first track give a list of two tracks.
			List<Track> tracks = new ArrayList<>();
			frames.forEach(f -> {
				Track track = f.getFirstTrack();
				if(track != null) tracks.add(track);
			});
			return tracks;
		}

		public List<Track> getSecondTracks() {
			List<Track> tracks = new ArrayList<>();
			frames.forEach(f -> {
				Track track = f.getSecondTrack();
				if(track != null) tracks.add(track);
			});
			return tracks;
		}

		public List<Track> getThirdTracks() {
			List<Track> tracks = new ArrayList<>();
			frames.forEach(f -> {
				Track track = f.getThirdTrack();
				if(track != null) tracks.add(track);
			});
			return tracks;
		}

		public List<Track> getFourthTracks() {
			List<Track> tracks = new ArrayList<>();
			frames.forEach(f -> {
				Track track = f.getFourthTrack();
				if(track != null) tracks.add(track);
			});
			return tracks;
		}
	}
}
