INSERT INTO contents (title_id, page, contents) VALUES ('b002', 1, '1 ：名無しさん：2011/04/08(金) 22:00:01<br>坂の上に古い家がある。');
INSERT INTO contents (title_id, page, contents) VALUES ('b002', 2, '2 ：名無しさん：2011/04/08(金) 22:10:15<br>誰も住んでいないはずだった。<br>おわり')
