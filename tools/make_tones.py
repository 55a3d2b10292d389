"""Writes the scan sounds res/raw/correct.wav and incorrect.wav: short plain sine tones
(16-bit mono, 8 kHz), a high one for a good scan and a low one for a refused card."""
import math, struct, wave

def tone(path, freq, seconds=0.25, rate=8000):
    with wave.open(path, "wb") as w:
        w.setnchannels(1); w.setsampwidth(2); w.setframerate(rate)
        n = int(seconds * rate)
        w.writeframes(b"".join(struct.pack("<h", int(12000 * math.sin(2 * math.pi * freq * i / rate))) for i in range(n)))

tone("src/main/res/raw/correct.wav", 880)
tone("src/main/res/raw/incorrect.wav", 220)
