package tasks

import app.peldator.english.MainActivity
import app.webbridge.ArticleStore
import javazoom.jl.decoder.Bitstream
import javazoom.jl.decoder.Decoder
import javazoom.jl.decoder.SampleBuffer
import java.net.URL
import kotlin.math.sqrt
import org.json.JSONArray

/**
 * The loudness envelope of an article's audio, from the offline copy when there is one, else from
 * the stream: one RMS level (0 to 1) per tenth of a second, as a JSON array for the page to draw.
 */
class EnvelopeTask(private val activity: MainActivity, private val url: String, private val audio: String, mode: Int) : Task {
    override fun invoke(): Any {
        val file = ArticleStore.audioFile(activity, url)
        val input = if (file.exists() && file.length() > 0) file.inputStream() else URL(audio).openStream()
        val levels = JSONArray()
        var sum = 0.0
        var count = 0
        var window = 0
        fun level() { levels.put(Math.round(sqrt(sum / count) / 32.768) / 1000.0); sum = 0.0; count = 0 }
        input.buffered().use {
            val stream = Bitstream(it)
            val decoder = Decoder()
            while (true) {
                val header = stream.readFrame() ?: break
                val samples = decoder.decodeFrame(header, stream) as SampleBuffer
                if (window == 0) window = samples.sampleFrequency * samples.channelCount / 10
                for (i in 0 until samples.bufferLength) {
                    val s = samples.buffer[i].toDouble()
                    sum += s * s
                    if (++count == window) level()
                }
                stream.closeFrame()
            }
        }
        if (count > 0) level()
        return levels
    }
}
