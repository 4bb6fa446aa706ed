/*
 * Offers a dialog for adding audio from the gallery or by recording, and encodes a PCM stream into
 * an AAC track in an MPEG-4 file. showAudioSourceDialog is static and makes both choices depend on
 * professional access. encodeAacFile is an instance method: it feeds samples from ResponseData
 * into MediaCodec and writes the encoded frames with MediaMuxer. Its loop alternates between
 * filling every free input buffer and draining every ready output buffer, and ends at end of
 * stream or once stopRequested is true.
 */
package com.pridevel.pridevel.utils;

import ac.topgrade.android.course.R;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;

import com.pridevel.pridevel.database.PlayerStore;

import java.io.File;
import java.nio.ByteBuffer;

public class AudioHelper {

    /**
     * Checked once per loop pass; when true, encoding ends early, and the partial file is still
     * finished and reported as success.
     */
    Boolean stopRequested = false;

    public static void showAudioSourceDialog(final Activity activity, final AudioRecorder audioRecorder) {
        // Returns early for a finishing activity, so no dialog is attached to a window that is
        // going away.
        if (activity.isFinishing()) return;
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
        alertBuilder.setIcon(R.drawable.ic_volume_up_black_24dp);
        alertBuilder.setTitle(activity.getString(R.string.add_audio));
        alertBuilder.setMessage(R.string.choose_the_audio_source);
        alertBuilder.setNegativeButton(activity.getString(R.string.cancel), null);
        alertBuilder.setPositiveButton(activity.getString(R.string.gallery),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (PlayerStore.hasProfessionalAccess(activity)) {
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("audio/*");
                            // The chosen file comes back through the activity's onActivityResult
                            // with request code 7.
                            activity.startActivityForResult(intent, 7);
                        } else {
                            DialogHelper.showUpgradeDialog(activity, activity.getString(R.string.you_need_to_upgrade_to_a_professional_account_to_add_audio));
                        }
                    }

                });
        alertBuilder.setNeutralButton(activity.getString(R.string.record), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (PlayerStore.hasProfessionalAccess(activity)) {
                    // Only the permission request happens here; what follows is left to
                    // AudioRecorder.
                    audioRecorder.requestRecordPermission(activity);
                } else {
                    DialogHelper.showUpgradeDialog(activity, activity.getString(R.string.you_need_to_upgrade_to_a_professional_account_to_add_audio));
                }
            }
        });
        AlertDialog alertDialog = alertBuilder.create();
        alertDialog.show();
    }

    // Encodes the 16-bit mono PCM stream into an AAC track in an MPEG-4 file
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public boolean encodeAacFile(ResponseData responseData, File outputFile) {

        // Returns false below API 18, where MediaMuxer is not available.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) return false;

        MediaCodec codec = null;
        try {

            int SAMPLE_RATE = responseData.sampleRate;

            final int TIMEOUT_USEC = 1000;
            int outputIndex = 0;
            // Any old file is removed first so the muxer writes a new one.
            if (outputFile.exists()) outputFile.delete();
            MediaMuxer muxer = new MediaMuxer(outputFile.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            // One channel at the source sample rate, encoded as AAC-LC at 128 kbit/s.
            MediaFormat outputFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, SAMPLE_RATE,
                    1);
            outputFormat.setInteger(MediaFormat.KEY_AAC_PROFILE,
                    MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, 128000);
            codec.configure(outputFormat, null, null,
                    MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            final ByteBuffer[] encoderInputBuffers = codec.getInputBuffers();
            final ByteBuffer[] encoderOutputBuffers = codec.getOutputBuffers();
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            boolean allInputExtracted = false;
            boolean allOutputEncoded = false;
            long timeUs = 0;
            int totalBytesRead = 0;
            // Scratch array for stream reads; each read asks for up to the codec input buffer's
            // limit.
            byte[] inputBuffer = new byte[64000];
            do {
                if (!allInputExtracted) {
                    int inputIndex;
                    // Fills input buffers until none frees up within 1 ms or the stream ends, so
                    // this loop never waits long.
                    while ((inputIndex = codec.dequeueInputBuffer(TIMEOUT_USEC)) >= 0) {
                        ByteBuffer inputBuf = encoderInputBuffers[inputIndex];
                        inputBuf.clear();
                        int inputBufSize = inputBuf.limit();
                        int chunkSize = responseData.stream.read(inputBuffer, 0, inputBufSize);
                        // End of stream is signalled with an empty buffer flagged END_OF_STREAM,
                        // after which no more input is read.
                        if (chunkSize == -1) {
                            codec.queueInputBuffer(inputIndex, 0, 0, timeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            allInputExtracted = true;
                            break;
                        }
                        inputBuf.put(inputBuffer, 0, chunkSize);
                        totalBytesRead += chunkSize;
                        codec.queueInputBuffer(inputIndex, 0, chunkSize, timeUs, 0);
                        // Timestamp for the next chunk, at two bytes per sample. Example: after
                        // 88200 bytes at 44100 Hz, 88200*1000000/2/44100 = 1000000 µs, one second.
                        // The long arithmetic keeps the product from overflowing.
                        timeUs = totalBytesRead * 1000000L / 2L / SAMPLE_RATE;
                    }
                }
                int encoderStatus = 0;
                // Drains output until the codec reports that nothing is ready within 10 ms.
                while (encoderStatus != MediaCodec.INFO_TRY_AGAIN_LATER) {
                    encoderStatus = codec.dequeueOutputBuffer(bufferInfo, 10000);
                    if (encoderStatus >= 0) {
                        ByteBuffer encoderOutputBuffer = encoderOutputBuffers[encoderStatus];
                        encoderOutputBuffer.position(bufferInfo.offset);
                        encoderOutputBuffer.limit(bufferInfo.offset + bufferInfo.size);
                        // Codec-config data with a payload is released without being written,
                        // since the muxer track takes that data from the output format.
                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0 && bufferInfo.size != 0) {
                            codec.releaseOutputBuffer(encoderStatus, false);
                        } else {
                            muxer.writeSampleData(outputIndex, encoderOutputBuffers[encoderStatus], bufferInfo);
                            codec.releaseOutputBuffer(encoderStatus, false);
                        }
                    } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        MediaFormat format = codec.getOutputFormat();
                        // The track is added and the muxer started on the format-change event,
                        // which comes before the first encoded frame, so every write finds a
                        // started muxer.
                        outputIndex = muxer.addTrack(format);
                        muxer.start();
                    }
                }
                // Uses the flags of the last buffer dequeued; the loop ends once those flags are
                // exactly END_OF_STREAM.
                allOutputEncoded = bufferInfo.flags == MediaCodec.BUFFER_FLAG_END_OF_STREAM;
            } while (!allOutputEncoded && !stopRequested);
            muxer.stop();
            muxer.release();
            return true;
        } catch (Exception ex) {
        } finally {
            // The codec is released whether encoding finished, threw or returned.
            if (codec != null) codec.release();
        }

        // Reached only when an exception was caught.
        return false;

    }

}
